/*
 * Plain stand-in for the game's native engine, libbasic_lib.
 * Each native method of com.welberex.GameView prints its name and its arguments on one line
 * to Java's standard output (System.out) and returns 0, false or null. It draws nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Appends a Java string (or "null") to buf. */
static void str(JNIEnv *env, char *buf, size_t size, jstring s)
{
	size_t used = strlen(buf);
	if (s == NULL) {
		snprintf(buf + used, size - used, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf + used, size - used, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Appends a Java string array as [a, b, ...]. */
static void strs(JNIEnv *env, char *buf, size_t size, jobjectArray a)
{
	if (a == NULL) {
		str(env, buf, size, NULL);
		return;
	}
	jsize n = (*env)->GetArrayLength(env, a);
	strncat(buf, "[", size - strlen(buf) - 1);
	for (jsize i = 0; i < n; i++) {
		if (i > 0)
			strncat(buf, ", ", size - strlen(buf) - 1);
		str(env, buf, size, (jstring)(*env)->GetObjectArrayElement(env, a, i));
	}
	strncat(buf, "]", size - strlen(buf) - 1);
}

#define FN(name) JNICALL Java_com_welberex_GameView_##name
#define LINE char buf[4096]
#define ADD(...) snprintf(buf + strlen(buf), sizeof(buf) - strlen(buf), __VA_ARGS__)
#define NOARGS(ret, name, value) \
	JNIEXPORT ret FN(name)(JNIEnv *env, jobject self) { say(env, #name "()"); return value; }
#define NOARGS_V(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jobject self) { say(env, #name "()"); }

JNIEXPORT jint FN(nativeInit)(JNIEnv *env, jobject self, jstring locale, jstring dataFolder,
		jstring userDataDir, jint platformType, jint compressionType)
{
	LINE = "nativeInit(";
	str(env, buf, sizeof(buf), locale); ADD(", ");
	str(env, buf, sizeof(buf), dataFolder); ADD(", ");
	str(env, buf, sizeof(buf), userDataDir);
	ADD(", %d, %d)", platformType, compressionType);
	say(env, buf);
	return 0;
}

JNIEXPORT jint FN(nativeResize)(JNIEnv *env, jobject self, jint w, jint h, jint resWidth, jint resHeight)
{
	LINE = "";
	ADD("nativeResize(%d, %d, %d, %d)", w, h, resWidth, resHeight);
	say(env, buf);
	return 0;
}

NOARGS_V(nativeInitGL)
NOARGS_V(nativeUpdate)
NOARGS(jint, nativeShutdown, 0)
NOARGS_V(nativeContextLost)
NOARGS(jint, nativeOnPause, 0)
NOARGS(jint, nativeOnResume, 0)
NOARGS_V(nativeOnResumeMusic)
NOARGS_V(nativeOnPauseMusic)
NOARGS_V(nativeOnRewardComplete)
NOARGS_V(nativeOnMoreGamesDataReceived)
NOARGS(jstring, nativeGetProfileName, NULL)

JNIEXPORT void FN(nativeOnTextEdited)(JNIEnv *env, jobject self, jstring text)
{
	LINE = "nativeOnTextEdited(";
	str(env, buf, sizeof(buf), text); ADD(")");
	say(env, buf);
}

JNIEXPORT void FN(nativeOnTouchEvent)(JNIEnv *env, jobject self, jint event, jfloat x, jfloat y, jint pointerId)
{
	LINE = "";
	ADD("nativeOnTouchEvent(%d, %.1f, %.1f, %d)", event, x, y, pointerId);
	say(env, buf);
}

JNIEXPORT void FN(nativeOnKeyEvent)(JNIEnv *env, jobject self, jint event, jint keyCode, jint character)
{
	LINE = "";
	ADD("nativeOnKeyEvent(%d, %d, %d)", event, keyCode, character);
	say(env, buf);
}

JNIEXPORT jint FN(nativeOnRetrieveScore)(JNIEnv *env, jobject self, jdoubleArray res)
{
	LINE = "nativeOnRetrieveScore([";
	jsize n = res == NULL ? 0 : (*env)->GetArrayLength(env, res);
	jdouble *values = n > 0 ? (*env)->GetDoubleArrayElements(env, res, NULL) : NULL;
	for (jsize i = 0; i < n; i++)
		ADD(i > 0 ? ", %g" : "%g", values[i]);
	if (values != NULL)
		(*env)->ReleaseDoubleArrayElements(env, res, values, JNI_ABORT);
	ADD("])");
	say(env, buf);
	return 0;
}

JNIEXPORT void FN(nativeOnSubmitHighscore)(JNIEnv *env, jobject self, jint ranged, jstring leaderboard, jboolean isNew)
{
	LINE = "";
	ADD("nativeOnSubmitHighscore(%d, ", ranged);
	str(env, buf, sizeof(buf), leaderboard);
	ADD(", %s)", isNew ? "true" : "false");
	say(env, buf);
}

JNIEXPORT void FN(nativeOnSubmitAchievement)(JNIEnv *env, jobject self, jstring aid, jboolean isNew)
{
	LINE = "nativeOnSubmitAchievement(";
	str(env, buf, sizeof(buf), aid);
	ADD(", %s)", isNew ? "true" : "false");
	say(env, buf);
}

JNIEXPORT void FN(nativeOnReward)(JNIEnv *env, jobject self, jlong value)
{
	LINE = "";
	ADD("nativeOnReward(%lld)", (long long)value);
	say(env, buf);
}

JNIEXPORT void FN(nativeOnRated)(JNIEnv *env, jobject self, jint choice)
{
	LINE = "";
	ADD("nativeOnRated(%d)", choice);
	say(env, buf);
}

JNIEXPORT jint FN(nativeOnGlobalTimestamp)(JNIEnv *env, jobject self, jlong ts)
{
	LINE = "";
	ADD("nativeOnGlobalTimestamp(%lld)", (long long)ts);
	say(env, buf);
	return 0;
}

JNIEXPORT void FN(nativeOnSponsorpayCurrency)(JNIEnv *env, jobject self, jint status, jstring text, jdouble d)
{
	LINE = "";
	ADD("nativeOnSponsorpayCurrency(%d, ", status);
	str(env, buf, sizeof(buf), text);
	ADD(", %g)", d);
	say(env, buf);
}

JNIEXPORT void FN(nativeOnSponsorpayOffers)(JNIEnv *env, jobject self, jint status, jstring text)
{
	LINE = "";
	ADD("nativeOnSponsorpayOffers(%d, ", status);
	str(env, buf, sizeof(buf), text); ADD(")");
	say(env, buf);
}

JNIEXPORT void FN(nativeOnSponsorpayFeatures)(JNIEnv *env, jobject self, jint status, jobjectArray ids)
{
	LINE = "";
	ADD("nativeOnSponsorpayFeatures(%d, ", status);
	strs(env, buf, sizeof(buf), ids); ADD(")");
	say(env, buf);
}

JNIEXPORT void FN(nativeOnPurchase)(JNIEnv *env, jobject self, jint error, jstring name, jint reward, jstring playerId)
{
	LINE = "";
	ADD("nativeOnPurchase(%d, ", error);
	str(env, buf, sizeof(buf), name);
	ADD(", %d, ", reward);
	str(env, buf, sizeof(buf), playerId); ADD(")");
	say(env, buf);
}

JNIEXPORT jstring FN(nativeGetPurchaseNameById)(JNIEnv *env, jobject self, jstring id)
{
	LINE = "nativeGetPurchaseNameById(";
	str(env, buf, sizeof(buf), id); ADD(")");
	say(env, buf);
	return NULL;
}

JNIEXPORT void FN(nativeOnRestoreTransactionResponse)(JNIEnv *env, jobject self, jint restored)
{
	LINE = "";
	ADD("nativeOnRestoreTransactionResponse(%d)", restored);
	say(env, buf);
}

JNIEXPORT void FN(nativeOnFacebookFriendlist)(JNIEnv *env, jobject self, jobjectArray ids, jobjectArray names)
{
	LINE = "nativeOnFacebookFriendlist(";
	strs(env, buf, sizeof(buf), ids); ADD(", ");
	strs(env, buf, sizeof(buf), names); ADD(")");
	say(env, buf);
}

JNIEXPORT void FN(nativeFacebookUserpicResponse)(JNIEnv *env, jobject self, jstring userId, jstring fileName)
{
	LINE = "nativeFacebookUserpicResponse(";
	str(env, buf, sizeof(buf), userId); ADD(", ");
	str(env, buf, sizeof(buf), fileName); ADD(")");
	say(env, buf);
}

JNIEXPORT void FN(nativeGraphApiResponse)(JNIEnv *env, jobject self, jstring requestName, jstring json)
{
	LINE = "nativeGraphApiResponse(";
	str(env, buf, sizeof(buf), requestName); ADD(", ");
	str(env, buf, sizeof(buf), json); ADD(")");
	say(env, buf);
}
