/*
 * Stand-in for the native game library (libgame.so). Each native method of the Java layer
 * logs one line under the tag "native": its name, then its arguments. It is not the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* An argument as the line shows it: an array as Arrays.toString, a Bitmap as WIDTHxHEIGHT, else String.valueOf. */
static jobject shown(JNIEnv *e, jobject o) {
    jclass bitmap = (*e)->FindClass(e, "android/graphics/Bitmap");
    jclass c = (*e)->FindClass(e, "java/util/Arrays");
    const char *name = "toString", *sig;
    if (o != NULL && (*e)->IsInstanceOf(e, o, bitmap)) {
        char s[32];
        snprintf(s, sizeof s, "%dx%d",
                 (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, bitmap, "getWidth", "()I")),
                 (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, bitmap, "getHeight", "()I")));
        return (*e)->NewStringUTF(e, s);
    }
    if (o != NULL && (*e)->IsInstanceOf(e, o, (*e)->FindClass(e, "[B"))) {
        sig = "([B)Ljava/lang/String;";
    } else if (o != NULL && (*e)->IsInstanceOf(e, o, (*e)->FindClass(e, "[Ljava/lang/Object;"))) {
        sig = "([Ljava/lang/Object;)Ljava/lang/String;";
    } else {
        c = (*e)->FindClass(e, "java/lang/String");
        name = "valueOf";
        sig = "(Ljava/lang/Object;)Ljava/lang/String;";
    }
    return (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, name, sig), o);
}

/* Logs the name and the arguments; types has a letter for each: I int, D double, L object. */
static void say(JNIEnv *e, const char *name, const char *types, ...) {
    jclass sb = (*e)->FindClass(e, "java/lang/StringBuilder");
    jobject line = (*e)->NewObject(e, sb, (*e)->GetMethodID(e, sb, "<init>", "(Ljava/lang/String;)V"),
                                   (*e)->NewStringUTF(e, name));
    jmethodID text = (*e)->GetMethodID(e, sb, "append", "(Ljava/lang/Object;)Ljava/lang/StringBuilder;");
    va_list args;
    va_start(args, types);
    for (; *types; types++) {
        (*e)->CallObjectMethod(e, line, text, (*e)->NewStringUTF(e, " "));
        if (*types == 'I') {
            jmethodID append = (*e)->GetMethodID(e, sb, "append", "(I)Ljava/lang/StringBuilder;");
            (*e)->CallObjectMethod(e, line, append, va_arg(args, jint));
        } else if (*types == 'D') {
            jmethodID append = (*e)->GetMethodID(e, sb, "append", "(D)Ljava/lang/StringBuilder;");
            (*e)->CallObjectMethod(e, line, append, va_arg(args, jdouble));
        } else {
            (*e)->CallObjectMethod(e, line, text, shown(e, va_arg(args, jobject)));
        }
    }
    va_end(args);
    jclass log = (*e)->FindClass(e, "android/util/Log");
    (*e)->CallStaticIntMethod(e, log, (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
                              (*e)->NewStringUTF(e, "native"),
                              (*e)->CallObjectMethod(e, line, (*e)->GetMethodID(e, sb, "toString", "()Ljava/lang/String;")));
}

/* A native method of the class that logs its name, then the arguments of the given types. */
#define NATIVE(cls, method, types, params, ...) \
    JNIEXPORT void JNICALL Java_com_bramevia_game_##cls##_##method params { say(e, #method, types, ##__VA_ARGS__); }

NATIVE(MainActivity, onConnectedOK, "L", (JNIEnv *e, jobject o, jobject bundle), bundle)
NATIVE(MainActivity, onConnectFailed, "", (JNIEnv *e, jobject o))
NATIVE(MainActivity, onAndroidTest, "I", (JNIEnv *e, jclass c, jint scenario), scenario)
NATIVE(MainActivity, onStartGame, "", (JNIEnv *e, jobject o))
NATIVE(MainActivity, nativeSelfRatingReceived, "L", (JNIEnv *e, jclass c, jobject score), score)
NATIVE(MainActivity, nativeRatingsReceived, "L", (JNIEnv *e, jclass c, jobject scores), scores)
NATIVE(GameApplication, nativeOnSkuInfo, "LLDLI", (JNIEnv *e, jclass c, jstring productId, jstring price,
       jdouble priceValue, jstring priceCode, jint decimals), productId, price, priceValue, priceCode, decimals)
NATIVE(GameApplication, nativeOnPurchaseReady, "L", (JNIEnv *e, jclass c, jstring productId), productId)
NATIVE(GameApplication, nativeOnBitmap, "LL", (JNIEnv *e, jclass c, jstring image, jobject bitmap), image, bitmap)
NATIVE(RoomMgr, nativeOnRoomComplete, "LL", (JNIEnv *e, jobject o, jstring participantSelf, jobjectArray participants),
       participantSelf, participants)
NATIVE(RoomMgr, nativeOnDisconnect, "", (JNIEnv *e, jobject o))
NATIVE(RoomMgr, nativeOnError, "I", (JNIEnv *e, jobject o, jint status), status)
NATIVE(RoomMgr, nativePeersDisconnected, "LI", (JNIEnv *e, jobject o, jobject peersWhoLeft, jint toGo), peersWhoLeft, toGo)
NATIVE(RoomMgr, nativeMessageReceived, "L", (JNIEnv *e, jobject o, jbyteArray messageData), messageData)
