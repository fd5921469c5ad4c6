/*
 * Lists the more-games screen opens; lowercased, each name is a catalogue key.
 */
package com.welberex.moregames.api;

public enum LaunchEnum { HOT }
