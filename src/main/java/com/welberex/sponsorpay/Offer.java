package com.welberex.sponsorpay;

public class Offer {
}
