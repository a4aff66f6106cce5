/*
 * Runs the account flow for a Google channel with a guest fallback, and reports every outcome to
 * FastMixSDK.onResult as an integer code plus a string or JSON payload. A persisted guest flag
 * chooses the branch. In guest mode a locally cached UUID is returned without contacting Google.
 * Otherwise login, logout and account switching go through GoogleSDK. Switching from guest first
 * signs in with Google, then asks the center server whether that Google account already has a game
 * account, and either confirms the switch or binds it. init must run first, because the dialogs
 * read their strings through the activity stored there.
 */
package com.fast.mixsdk

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import com.fast.channel.R
import com.fast.listener.ResponseListener
import com.fast.mixsdk.utils.FastUtils
import com.fast.mixsdk.utils.Logger
import com.fast.mixsdk.utils.SharedPrefUtils
import com.fast.util.HttpUtil
import java.util.UUID
import org.json.JSONObject

class UserAuth {
    /**
     * Only init assigns this, and getResString reads it, so showing any dialog before init throws
     * because the lateinit property is unset.
     */
    private lateinit var activity: Activity

    /**
     * Both values are read once, when the object is constructed, so FastMixSDK must already hold
     * its params and channel ID at that point. The domain may be null, and combineUrl then yields
     * an empty URL.
     */
    private val domain = FastMixSDK.getInstance().sdkParams.getString("Fast_Center_Domain") // 验证用户登录态中心域名
    private val channelId = FastMixSDK.getInstance().channelID // 渠道ID

    companion object {
        const val TAG = "GoogleSDK"

        /**
         * Used for transport failures, empty bodies, a missing data field and JSON parse
         * exceptions, so callers cannot tell these cases apart by code.
         */
        const val HTTP_OR_DATA_ERROR = 10000 //Http请求失败或者数据异常

        /**
         * Sent with result code 162 when the Google sign-in inside switchAccount fails.
         */
        const val LOGOUT_CHANNEL_SIGN_FAILED = 11200
        /**
         * Sent when the user dismisses a logout, switch or bind dialog.
         */
        const val LOGOUT_CANCEL = 16200

        const val CACHED_UUID = "cached_uuid"
        const val IS_GUEST_LOGIN = "is_guest_login"
    }

    // 初始化
    fun init(activity: Activity) {
        // Stored before GoogleSDK init so that later dialogs can resolve their strings.
        this.activity = activity

        // 初始化 SharedPrefUtils
        SharedPrefUtils.getInstance(FastMixSDK.getInstance().application, 0)

        // 初始化SDK
        GoogleSDK.getInstance().initSDK(activity, object : GoogleSDK.InitListener {
            override fun initSuc(msg: String) {
                // 101 reports a successful init and 102 a failed one, each with the SDK's message.
                FastMixSDK.getInstance().onResult(101, msg)
            }

            override fun initFailed(msg: String) {
                FastMixSDK.getInstance().onResult(102, msg)
            }
        })
    }

    fun login() {
        // The default of true means a device with no stored flag starts as a guest, so only a
        // completed switch to Google, which writes false, leads to channel login.
        val isGuestLogin = SharedPrefUtils.getInstance().getBoolean(IS_GUEST_LOGIN, true)
        if (isGuestLogin) {
            Logger.i(TAG, "--->Guest Login")
            // 游客模式直接返回uid, token等信息，免去调用google sdk
            SharedPrefUtils.getInstance().put(IS_GUEST_LOGIN, true) // 标记游客身份
            // The callback runs synchronously, so the 111 result is delivered before login
            // returns.
            prepareGuestLogin { params ->
                // 成功回调，处理 JSON 数据
                FastMixSDK.getInstance().onResult(111, FastUtils.createJsonDataFormHashMap(params))
            }
        } else {
            Logger.i(TAG, "--->Channel Login")
            // 渠道登录
            GoogleSDK.getInstance().login(
                object : GoogleSDK.LoginListener {
                    override fun loginSuc(uid: String, token: String) {
                        // The channel payload uses the same uid, token and platform keys as the
                        // guest payload, so receivers parse one shape.
                        val params = hashMapOf(
                            "uid" to uid,
                            "token" to token,
                            "platform" to "google"
                        )
                        FastMixSDK.getInstance().onResult(111, FastUtils.createJsonDataFormHashMap(params))
                    }

                    override fun loginFailed(msg: String) {
                        // The Google session is logged out before the failure is reported, so the
                        // next attempt starts from a signed-out state.
                        GoogleSDK.getInstance().logout {}
                        FastMixSDK.getInstance().onResult(112, msg)
                    }
                })
        }
    }

    // 游客模式处理
    private fun prepareGuestLogin(onSuc: (HashMap<String, Any>) -> Unit) {
        // A missing or empty value counts as "no cached UUID".
        val cachedUuid = SharedPrefUtils.getInstance().getString(CACHED_UUID)

        // The UUID persists across logins and is cleared only by a confirmed guest logout, so a
        // guest keeps one uid until then.
        val uuidToUse = if (cachedUuid.isNullOrEmpty()) {
            // 如果本地没有 UUID，则生成新的并缓存
            val newUuid = UUID.randomUUID()
            SharedPrefUtils.getInstance().put(CACHED_UUID, newUuid.toString())
            newUuid
        } else {
            // 使用本地存储的 UUID
            cachedUuid
        }

        // The uid is a UUID object on first creation and a String afterwards. The token is the
        // current time in milliseconds, so it changes on every login.
        val params = hashMapOf<String, Any>(
            "uid" to uuidToUse,
            "token" to System.currentTimeMillis(),
            "platform" to "guest" // 设置平台
        )

        onSuc(params)
    }

    fun logout() {
        // Builds a three-button chooser: close sends 162, log out delegates to realLogout, and
        // switch account runs switchAccount.
        val dialog = buildDialog(
            getResString(R.string.fast_channel_please_select),
            getResString(R.string.fast_channel_what_operation)
        )

        // 取消按钮
        dialog.setNegativeButton(getResString(R.string.fast_channel_close)) { dialog2, _ ->
            val obj = HashMap<String, Any>().apply {
                // The cancel payload is JSON with errCode 16200 and errMsg, the same shape used by
                // the other 162 results.
                put("errCode", LOGOUT_CANCEL)
                put("errMsg", "Logout Cancel")
            }
            FastMixSDK.getInstance().onResult(162, FastUtils.createJsonDataFormHashMap(obj))
            dialog2.cancel()
        }

        // 登出按钮
        dialog.setNeutralButton(getResString(R.string.fast_channel_log_out)) { dialog2, _ ->
            realLogout { code, result ->
                FastMixSDK.getInstance().onResult(code, result)
                // The dialog closes only when realLogout reports back through this callback.
                dialog2.cancel()
            }
        }

        // 切换账号按钮
        dialog.setPositiveButton(getResString(R.string.fast_channel_switch_account)) { dialog2, _ ->
            switchAccount()
            // switchAccount runs asynchronously, so the dialog closes before its result arrives.
            dialog2.cancel()
        }

        dialog.show()
    }

    private fun realLogout(onResult: (Int, String) -> Unit) {
        // Unlike login, this read passes no explicit default.
        val isGuestLogin = SharedPrefUtils.getInstance().getBoolean(IS_GUEST_LOGIN)
        if (isGuestLogin) {
            val confirmDialog = buildDialog(
                getResString(R.string.fast_channel_confirm_log_out),
                getResString(R.string.fast_channel_guest_account_warning)
            )
            // Guests get an extra warning, since confirming erases the cached UUID and therefore
            // the guest identity.
            confirmDialog.setPositiveButton(getResString(R.string.fast_channel_confirm)) { dialog, _ ->
                SharedPrefUtils.getInstance().put(CACHED_UUID, "") // 清除缓存
                // The guest flag stays true after logout, so the next login again takes the guest
                // path.
                SharedPrefUtils.getInstance().put(IS_GUEST_LOGIN, true) // 更新状态
                dialog.cancel()
                // 161 with an empty payload signals a successful logout.
                onResult(161, "") // 登出成功
            }
            confirmDialog.setNegativeButton(getResString(R.string.fast_channel_cancel)) { dialog, _ ->
                dialog.cancel()
                val obj = HashMap<String, Any>().apply {
                    put("errCode", LOGOUT_CANCEL)
                    put("errMsg", "Logout Cancel")
                }
                onResult(162, FastUtils.createJsonDataFormHashMap(obj)) // 取消登出操作
            }
            confirmDialog.show()
        } else {
            // For a channel user the Google logout message is forwarded with code 161 straight to
            // FastMixSDK, bypassing this method's onResult callback.
            GoogleSDK.getInstance().logout {
                FastMixSDK.getInstance().onResult(161, it) // 渠道登出
            }
        }
    }

    fun switchAccount() {
        // From guest, the switch links a Google account to the current game account. From Google,
        // it replaces one Google session with another.
        val isGuestLogin = SharedPrefUtils.getInstance().getBoolean(IS_GUEST_LOGIN)
        if (isGuestLogin) {
            // 先请求 Google 登录获得 channelUid、channelToken
            GoogleSDK.getInstance().login(
                object : GoogleSDK.LoginListener {
                    override fun loginSuc(uid: String?, token: String?) {
                        // A sign-in that returns an empty uid or token is reported as login
                        // failure 112 and is never sent to the server.
                        if (!uid.isNullOrEmpty() && !token.isNullOrEmpty()) {
                            // verifyAccountState shows its own dialogs and calls back either once
                            // with a failure or once with success.
                            verifyAccountState(uid, token, "google", { code, msg ->
                                // 请求失败回调
                                val obj = HashMap<String, Any>().apply {
                                    put("errCode", code)
                                    put("errMsg", msg)
                                }
                                // Server, network and user-cancel failures all arrive here and are
                                // wrapped as errCode and errMsg under 162. The Google session is
                                // then dropped so the guest stays as it was.
                                FastMixSDK.getInstance().onResult(162, FastUtils.createJsonDataFormHashMap(obj))

                                // 登出之前的账号状态
                                GoogleSDK.getInstance().logout {
                                    Logger.d(TAG, "Google 账户已登出: $it")
                                }
                            }, {
                                // 请求成功的回调
                                SharedPrefUtils.getInstance().put(IS_GUEST_LOGIN, false)
                                // Success is reported as logout 161 so the host app resets its
                                // session.
                                FastMixSDK.getInstance().onResult(161, "") // 哪怕切换账号没有登出老账号，也会触发登出账号回调
                            })
                        } else {
                            FastMixSDK.getInstance().onResult(112, "uid or token is null")
                        }
                    }

                    override fun loginFailed(msg: String) {
                        // After a failed sign-in both branches log out of Google and report
                        // errCode 11200 under 162.
                        GoogleSDK.getInstance().logout { }
                        val obj = HashMap<String, Any>().apply {
                            put("errCode", LOGOUT_CHANNEL_SIGN_FAILED)
                            put("errMsg", msg)
                        }
                        FastMixSDK.getInstance().onResult(162, FastUtils.createJsonDataFormHashMap(obj))
                    }
                })
        } else {
            // 先登出之前的账号状态
            GoogleSDK.getInstance().logout {
                // 再请求 Google 登录
                GoogleSDK.getInstance().login(
                    object : GoogleSDK.LoginListener {
                        // The old session was already logged out before this login started, so
                        // success only flips the flag and reports 161.
                        override fun loginSuc(uid: String, token: String) {
                            SharedPrefUtils.getInstance().put(IS_GUEST_LOGIN, false)
                            FastMixSDK.getInstance().onResult(161, "") // 哪怕切换账号没有登出老账号，也会触发登出账号回调
                        }

                        override fun loginFailed(msg: String) {
                            GoogleSDK.getInstance().logout { }
                            val obj = HashMap<String, Any>().apply {
                                put("errCode", LOGOUT_CHANNEL_SIGN_FAILED)
                                put("errMsg", msg)
                            }
                            FastMixSDK.getInstance().onResult(162, FastUtils.createJsonDataFormHashMap(obj))
                        }
                    })
            }
        }
    }

    /**
     * Posts the Google uid together with the cached game uid and token to check_account. Status 1
     * with is_new_account 1 offers to bind this Google account to the game account. Status 1 with
     * is_new_account 0 asks the user to confirm switching to the existing account. Any other
     * status is passed to onFailed as the code, with the server's msg.
     */
    private fun verifyAccountState(channelUid: String, channelToken: String, platform: String, onFailed: (Int, String) -> Unit, onSuc: (isNewAccount: Boolean) -> Unit) {
        // With channelId 7 this becomes domain/api/p7/check_account/o_system/android/, trailing
        // slash included.
        val url = combineUrl(domain, "/api", "/p$channelId", "/check_account/o_system/android")
        Logger.d(TAG, url)
        val params = hashMapOf(
            "channel_uid" to channelUid,
            "fast_uid" to FastMixSDK.getInstance().getChannelCache("fast_uid"),
            "fast_token" to FastMixSDK.getInstance().getChannelCache("fast_token"),
            "platform" to platform,
            "f_c_version" to "0.1.13"
        )
        Logger.d(TAG, params.toString())
        HttpUtil.post(url, params, object : ResponseListener {

            override fun onFailure(message: String?) {
                Log.e(TAG, "onFailure-->${message.toString()}")
                onFailed(HTTP_OR_DATA_ERROR, message.orEmpty())
            }

            override fun onResponse(json: String?) {
                Logger.i(TAG, "onResponse-->${json.toString()}")
                // runCatching is inline, so each return exits onResponse, and any JSON exception
                // falls through to onFailure as code 10000.
                runCatching {
                    if (json.isNullOrEmpty()) {
                        onFailed(HTTP_OR_DATA_ERROR, "Response is null")
                        return
                    }

                    val jsonObj = JSONObject(json)

                    // getInt throws when status is missing, which lands in the 10000 failure path.
                    val status = jsonObj.getInt("status")

                    if (status == 1) {
                        val data = jsonObj.optString("data")
                        if (data.isNullOrEmpty()) {
                            onFailed(HTTP_OR_DATA_ERROR, "Response is null")
                            return
                        }
                        val dataObj = JSONObject(data)
                        // Any value other than 1 counts as an existing account.
                        val isNewAccount = dataObj.getInt("is_new_account") == 1
                        if (!isNewAccount) {
                            val dialog = buildDialog(
                                getResString(R.string.fast_channel_please_confirm),
                                getResString(R.string.fast_channel_guest_account_switch_warning)
                            )
                            // Confirming writes the non-guest flag here. switchAccount's onSuc
                            // writes it again.
                            dialog.setPositiveButton(getResString(R.string.fast_channel_yes)) { dialog2, _ ->
                                SharedPrefUtils.getInstance().put(IS_GUEST_LOGIN, false)
                                onSuc(isNewAccount)
                                dialog2.cancel()
                            }
                            dialog.setNegativeButton(getResString(R.string.fast_channel_no)) { dialog2, _ ->
                                // 登出之前的账号状态
                                GoogleSDK.getInstance().logout {
                                    Logger.d(TAG, "Google 账户已登出: $it")
                                }
                                // Declining logs out of Google and reports a cancel, so the caller
                                // stays a guest.
                                onFailed(LOGOUT_CANCEL, "Logout Cancel")
                                dialog2.cancel()
                            }
                            dialog.show()
                        } else {
                            val dialog = buildDialog(
                                getResString(R.string.fast_channel_please_select),
                                getResString(R.string.fast_channel_no_game_account)
                            )
                            dialog.setPositiveButton(getResString(R.string.fast_channel_yes)) { dialog2, _ ->

                                val fastUid = FastMixSDK.getInstance().getChannelCache("fast_uid") as String
                                val fastToken = FastMixSDK.getInstance().getChannelCache("fast_token") as String
                                // The dialog stays open until the bind request returns, then
                                // closes on either outcome.
                                realBindAccount(channelUid, channelToken, fastUid, fastToken, platform, {
                                    onSuc(isNewAccount)
                                    dialog2.cancel()
                                }) { code, msg ->
                                    // 登出之前的账号状态
                                    GoogleSDK.getInstance().logout {
                                        Logger.d(TAG, "Google 账户已登出: $it")
                                    }
                                    onFailed(code, msg)
                                    dialog2.cancel()
                                }
                            }
                            dialog.setNegativeButton(getResString(R.string.fast_channel_no)) { dialog2, _ ->
                                // 登出之前的账号状态
                                GoogleSDK.getInstance().logout {
                                    Logger.d(TAG, "Google 账户已登出: $it")
                                }
                                onFailed(LOGOUT_CANCEL, "Logout Cancel")
                                dialog2.cancel()
                            }
                            dialog.show()
                        }
                    } else {
                        // Because the server status is used directly as the error code, the
                        // caller's errCode can be any value except 1.
                        val msg = jsonObj.optString("msg")
                        onFailed(status, msg)
                    }
                }.onFailure {
                    Logger.e(TAG, it.message)
                    it.printStackTrace()
                    onFailed(HTTP_OR_DATA_ERROR, it.message.orEmpty())
                }
            }
        })
    }

    // 绑定google的渠道账号
    internal fun realBindAccount(channelUid: String, channelToken: String, fastUid: String, fastToken: String, platform: String, onSuc: () -> Unit, onFailed: (Int, String) -> Unit) {
        // Built the same way as the check URL, with the bind_account path.
        val url = combineUrl(domain, "/api", "/p$channelId", "/bind_account/o_system/android")
        Logger.d(TAG, url)
        // Sends both identity pairs, Google and game, so the server can link them.
        val params = hashMapOf<String, String>(
            "platform" to platform, // 渠道平台
            // 两个uid和两个token，两两为一组
            "uid" to channelUid, // 渠道唯一标识
            "token" to channelToken, // 渠道密钥或会话信息
            "fast_uid" to fastUid, // 游戏用户账户对应的唯一标识
            "fast_token" to fastToken,
            "f_c_version" to "0.1.13",
        )
        Logger.d(TAG, params.toString())
        HttpUtil.post(url, params, object : ResponseListener {
            override fun onFailure(message: String?) {
                Logger.e(TAG, "bindAccount onFailure: $message")
                onFailed(HTTP_OR_DATA_ERROR, message.orEmpty())
            }

            override fun onResponse(json: String?) {
                Logger.i(TAG, "onResponse-->${json.toString()}")

                runCatching {
                    if (json.isNullOrEmpty()) {
                        onFailed(HTTP_OR_DATA_ERROR, "Response is null")
                        return
                    }

                    val jsonObj = JSONObject(json)

                    val status = jsonObj.getInt("status")
                    // Read before the status check so that a failure can carry the server message.
                    // optString yields an empty string when msg is absent.
                    val msg = jsonObj.optString("msg")

                    if (status == 1) {
                        // getString throws when data is absent, giving a 10000 failure rather than
                        // the "Response is null" message.
                        val data = jsonObj.getString("data")
                        if (data.isNullOrEmpty()) {
                            onFailed(HTTP_OR_DATA_ERROR, "Response is null")
                            return
                        }

                        // The content of data is not read. Only its presence counts as success.
                        onSuc() // 绑定账号成功回调
                    } else {
                        onFailed(status, msg) // 绑定失败回调
                    }
                }.onFailure {
                    Logger.e(TAG, it.message)
                    it.printStackTrace()
                    onFailed(HTTP_OR_DATA_ERROR, it.message.orEmpty())
                }
            }
        })
    }

    /**
     * Resolves strings through the stored activity, so the text follows that activity's locale and
     * resources.
     */
    internal fun getResString(id: Int): String = activity.resources.getString(id)

    internal fun buildDialog(title: String, msg: String): AlertDialog.Builder {
        // The dialog is built on FastMixSDK's context, not on the stored activity. Callers attach
        // their buttons and then call show.
        val dialog = AlertDialog.Builder(FastMixSDK.getInstance().context)
        dialog.setTitle(title)
        dialog.setMessage(msg)
        return dialog
    }

    /**
     * Joins a domain and path segments with exactly one slash between them and a slash at the end.
     * For example, "host" with "/api" and "/p3" gives "host/api/p3/".
     */
    private fun combineUrl(domain: String?, vararg paths: String): String {
        val combineUrl = StringBuilder()
        // A null or empty domain returns an empty string without looking at the paths.
        if (!domain.isNullOrEmpty()) {
            combineUrl.append(domain)
            if (!domain.endsWith("/")) {
                combineUrl.append("/")
            }
            for (path in paths) {
                var curr = path
                if (path.startsWith("/")) {
                    curr = path.substring(1)
                }
                if (path.endsWith("/")) {
                    curr = path.substring(0, path.length - 1)
                }
                // A slash is appended after every segment, so the result always ends in "/".
                combineUrl.append(curr).append("/")
            }
        } else {
            return ""
        }
        return combineUrl.toString()
    }
}
