/*
 * Stand-in for the MT4 manager native library "MT4Warpper": each native method of
 * cn.melvoza.soa.api.mt4.jni.MT4ManagerImpl that the code calls is forwarded to the static method of
 * the same name in the Java stand-in server stubs.MT4Server (instance methods pass their handle).
 */
#include <jni.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_cn_melvoza_soa_api_mt4_jni_MT4ManagerImpl_##name
#define CALL(kind, name, sig, ...) \
	(*env)->CallStatic##kind##Method(env, server(env), (*env)->GetStaticMethodID(env, server(env), #name, sig), ##__VA_ARGS__)
#define USER "Lcn/melvoza/soa/api/mt4/jni/bean/UserRecord;"
#define TRADE "Lcn/melvoza/soa/api/mt4/jni/bean/TradeRecord;"
#define MARGIN "Lcn/melvoza/soa/api/mt4/jni/bean/MarginLevel;"
#define STR "Ljava/lang/String;"

static jclass server(JNIEnv *env) {
	return (*env)->FindClass(env, "stubs/MT4Server");
}

FN(void, WinsockStartup)(JNIEnv *env, jclass cls) {}
FN(jint, isOverLength)(JNIEnv *env, jclass cls, jstring s, jint max) { return CALL(Int, isOverLength, "(" STR "I)I", s, max); }
FN(jint, init)(JNIEnv *env, jobject self) { return CALL(Int, init, "()I"); }
FN(jint, Release)(JNIEnv *env, jobject self, jint ptr) { return CALL(Int, Release, "(I)I", ptr); }
FN(jstring, ErrorDescription)(JNIEnv *env, jobject self, jint ptr, jint error) { return CALL(Object, ErrorDescription, "(II)" STR, ptr, error); }
FN(jint, GetLastError)(JNIEnv *env, jobject self) { return CALL(Int, GetLastError, "()I"); }
FN(jint, Connect)(JNIEnv *env, jobject self, jint ptr, jstring host) { return CALL(Int, Connect, "(I" STR ")I", ptr, host); }
FN(jint, Disconnect)(JNIEnv *env, jobject self, jint ptr) { return CALL(Int, Disconnect, "(I)I", ptr); }
FN(jint, IsConnected)(JNIEnv *env, jobject self, jint ptr) { return CALL(Int, IsConnected, "(I)I", ptr); }
FN(jint, Login)(JNIEnv *env, jobject self, jint ptr, jint login, jstring pwd) { return CALL(Int, Login, "(II" STR ")I", ptr, login, pwd); }
FN(jint, Ping)(JNIEnv *env, jobject self, jint ptr) { return CALL(Int, Ping, "(I)I", ptr); }
FN(jlong, ServerTime)(JNIEnv *env, jobject self, jint ptr) { return CALL(Long, ServerTime, "(I)J", ptr); }
FN(jint, PumpingSwitch)(JNIEnv *env, jobject self, jint ptr, jint flags) { return CALL(Int, PumpingSwitch, "(II)I", ptr, flags); }
FN(jobjectArray, UsersRequest)(JNIEnv *env, jobject self, jint ptr) { return CALL(Object, UsersRequest, "(I)[" USER, ptr); }
FN(jobjectArray, UsersGet)(JNIEnv *env, jobject self, jint ptr) { return CALL(Object, UsersGet, "(I)[" USER, ptr); }
FN(jobjectArray, UserRecordsRequest)(JNIEnv *env, jobject self, jint ptr, jintArray logins) { return CALL(Object, UserRecordsRequest, "(I[I)[" USER, ptr, logins); }
FN(jobject, UserRecordGet)(JNIEnv *env, jobject self, jint ptr, jint login) { return CALL(Object, UserRecordGet, "(II)" USER, ptr, login); }
FN(jint, UserRecordNew)(JNIEnv *env, jobject self, jint ptr, jobject user) { return CALL(Int, UserRecordNew, "(I" USER ")I", ptr, user); }
FN(jint, UserRecordUpdate)(JNIEnv *env, jobject self, jint ptr, jobject user) { return CALL(Int, UserRecordUpdate, "(I" USER ")I", ptr, user); }
FN(jint, UserPasswordCheck)(JNIEnv *env, jobject self, jint ptr, jint login, jstring pwd) { return CALL(Int, UserPasswordCheck, "(II" STR ")I", ptr, login, pwd); }
FN(jint, UserPasswordSet)(JNIEnv *env, jobject self, jint ptr, jint login, jstring pwd, jint investor, jint clean) { return CALL(Int, UserPasswordSet, "(II" STR "II)I", ptr, login, pwd, investor, clean); }
FN(jobjectArray, TradesRequest)(JNIEnv *env, jobject self, jint ptr) { return CALL(Object, TradesRequest, "(I)[" TRADE, ptr); }
FN(jobjectArray, TradesGet)(JNIEnv *env, jobject self, jint ptr) { return CALL(Object, TradesGet, "(I)[" TRADE, ptr); }
FN(jobjectArray, TradesGetByLogin)(JNIEnv *env, jobject self, jint ptr, jint login, jstring group) { return CALL(Object, TradesGetByLogin, "(II" STR ")[" TRADE, ptr, login, group); }
FN(jobjectArray, TradeRecordsRequest)(JNIEnv *env, jobject self, jint ptr, jintArray orders) { return CALL(Object, TradeRecordsRequest, "(I[I)[" TRADE, ptr, orders); }
FN(jobject, TradeRecordGet)(JNIEnv *env, jobject self, jint ptr, jint order) { return CALL(Object, TradeRecordGet, "(II)" TRADE, ptr, order); }
FN(jobjectArray, TradesUserHistory)(JNIEnv *env, jobject self, jint ptr, jint login, jlong from, jlong to) { return CALL(Object, TradesUserHistory, "(IIJJ)[" TRADE, ptr, login, from, to); }
FN(jint, TradeTransaction)(JNIEnv *env, jobject self, jint ptr, jobject trans) { return CALL(Int, TradeTransaction, "(ILcn/melvoza/soa/api/mt4/jni/bean/TradeTransInfo;)I", ptr, trans); }
FN(jobject, MarginLevelRequest)(JNIEnv *env, jobject self, jint ptr, jint login) { return CALL(Object, MarginLevelRequest, "(II)" MARGIN, ptr, login); }
FN(jobject, MarginLevelGet)(JNIEnv *env, jobject self, jint ptr, jint login, jstring group) { return CALL(Object, MarginLevelGet, "(II" STR ")" MARGIN, ptr, login, group); }
