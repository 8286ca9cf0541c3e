package war.war.war.use.prose

import android.text.TextUtils
import android.util.Log
import com.welbelor.msg.common.constant.ServerMode

/**
 * alpha 서버 모드에서만 logcat을 출력하며, 호출 위치를 포함해 로그 레벨 별로 구분하여 출력한다.
 */
object DebugLog {

    /**
     * 현재 PlatformSDK code를 호출 한 위치를 제공한다.
     */
    fun callerInfo(offset: Int): String {
        var info = ""
        try {
            val element = Thread.currentThread().stackTrace[offset + 5]
            val className: String = element.className
            val simpleClassName =
                className.substring(className.lastIndexOf('.') + 1)
            val methodName = element.methodName
            info = " | $simpleClassName.$methodName, ${element.fileName}.L${element.lineNumber}"
        } catch (e: Exception) {
            Log.e("msg", e.toString())
        }
        return info
    }

    /**
     * 전달 된 등급과 메시지 Code 위치 정보를 포함해 로깅 메시지를 만든다.
     */
    fun formatMessage(grade: String, message: String): String {
        return "[$grade] $message${callerInfo(0)}"
    }

    fun isAlphaMode(): Boolean {
        var serverModestring: String = PrefsStore.getValue(PrefsStore.Keys.SERVER_MODE)
        if (TextUtils.isEmpty(serverModestring)) {
            serverModestring = ServerMode.ALPHA.value()
        }

        return ServerMode.fromString(serverModestring) == ServerMode.ALPHA
    }

    /**
     * alpha에서 디버그로 메시지를 남긴다.
     */
    fun debug(tag: String, message: String) {
        if (isAlphaMode())
            Log.d("msg-${tag}", formatMessage("Debug", message))
    }

    fun error(tag: String, message: String) {
        if (isAlphaMode())
            Log.e("msg-${tag}", formatMessage("Error", message))
    }

    fun info(tag: String, message: String) {
        if (isAlphaMode())
            Log.i("msg-${tag}", formatMessage("Info", message))
    }

}
