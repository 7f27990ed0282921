/*
 * Connects the game's HGameThirdSDK calls to the Downjoy SDK. init creates or reuses the Downjoy
 * singleton and registers the shared logout listener. login opens the login dialog and passes the
 * user fields to the result callback. reportRoleInfo submits the role and keeps it in currentRole,
 * and pay reads that role and the umid from login to build a signed payment dialog. The calls must
 * come in order: init, then login and reportRoleInfo, then pay. Activity lifecycle hooks pass
 * pause, resume and destroy through to the SDK instance.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.InitListener;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.ResultListener;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class HGameThirdSDKImpl implements HGameThirdSDK {

    /**
     * These four values are passed unchanged to Downjoy.initDownjoy in init.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String SERVER_SEQ_NUM = "1";

    /**
     * Lookup table indexed by a 4-bit value 0–15, used by bytesToHex.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    private Activity mContext;
    private HGameResultCallback mResultCallback;
    /**
     * mConfig is null when the constructor receives a null or empty string, because parseConfig
     * returns null for it.
     */
    private String mConfigJsonStr;
    private PTConfig mConfig;
    private Downjoy downjoy;
    /**
     * Set only on a successful login and read by pay as the last part of the order sign.
     */
    private String userUmid;
    /**
     * The last role given to reportRoleInfo; pay takes the server and role fields from it, so a
     * role must be reported before paying.
     */
    private PTRoleInfo currentRole;

    public HGameThirdSDKImpl() {}

    public HGameThirdSDKImpl(Activity context, HGameResultCallback resultCallback, String configJsonStr){
        this.mResultCallback = resultCallback;
        this.mContext = context;
        this.mConfigJsonStr = configJsonStr;
        // The config is parsed once, at construction.
        this.mConfig = parseConfig(mConfigJsonStr);
    }

    @Override
    public void init() {
        // If an instance already exists it is reused; only when getInstance returns null does
        // initialization start, and it finishes asynchronously.
        downjoy = Downjoy.getInstance();
        if(downjoy == null){
            Log.e("ngsdkDemo", "initDownjoy");
            Downjoy.initDownjoy(mContext,MERCHANT_ID, 
                APP_ID,SERVER_SEQ_NUM, APP_KEY,
                new InitListener() {
                    @Override
                    public void onInitComplete() {
                        // The instance is fetched again here because the earlier getInstance call
                        // returned null; in this path onInitSuccess is reported only from this
                        // listener.
                        downjoy = Downjoy.getInstance();
                        downjoy.showDownjoyIconAfterLogined(true);
                        downjoy.setInitLocation(1);
                        downjoy.setLogoutListener(mLogoutListener);
                        mResultCallback.onInitSuccess();
                    }

            });
        } else {
            // If the SDK was already initialized, the listener is registered again and success is
            // reported at once, from inside the call.
            downjoy.setLogoutListener(mLogoutListener);
            mResultCallback.onInitSuccess();
        }
    }

    @Override
    public void initInApplication(Application application, String configJsonStr) {
        
    }

    @Override
    public void initPay() {
        
    }

    @Override
    public void login() {
        // Before init has set downjoy, or after onDestroy cleared it, login returns without
        // calling any callback.
        if (null == downjoy) {
            return;
        }
        downjoy.openLoginDialog(mContext, new CallbackListener<LoginInfo>() {
            @Override
            public void callback(int status, LoginInfo data) {
                // Only status 2000 with data counts as success; the 2001 and 2002 branches only
                // log, so the game is not told about a failure or a cancel.
                if (status == 2000 && data != null) {
                    // 显示悬浮窗
                    downjoy.showDownjoyIconAfterLogined(true);
                    // 设置悬浮窗位置
                    downjoy.setInitLocation(1);
                    downjoy.setLogoutListener(mLogoutListener);
                    Log.d("THIRD_SDK", "登入成功");

                    // The map keys are the names the result callback receives; "from" is always
                    // "wd".
                    PTLoginData ptLoginData = new PTLoginData();
                    ptLoginData.setValue("umid", data.getUmid());
                    userUmid = data.getUmid();
                    ptLoginData.setValue("username",data.getUserName());
                    ptLoginData.setValue("nickname",data.getNickName());
                    ptLoginData.setValue("token",data.getToken());
                    ptLoginData.setValue("from","wd");

                    mResultCallback.onLoginSuccess(ptLoginData);

                } else if (status == 2001 && data != null) {
                    Log.d("THIRD_SDK", "登录失败回调");
                } else if (status == 2002) {
                    Log.d("THIRD_SDK", "登录取消回调");
                }
            }
        });
    }

    @Override
    public void relogin() {
        mResultCallback.onRelogin();
    }

    /**
     * A successful logout goes through relogin to onRelogin, so the game is asked to log in again;
     * a logout error is only logged.
     */
    private LogoutListener mLogoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            Log.d("THIRD_SDK", "注销成功");
            relogin();
        }

        @Override
        public void onLogoutError(String paramString) {
            Log.d("THIRD_SDK", "注销失败");
        }
    };

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onStart() {
       
    }

    @Override
    public void onStop() {
        
    }

    @Override
    public void onPause() {
        // The null checks keep pause and resume from acting before init or after onDestroy.
        if(downjoy != null){
            downjoy.pause();
        }
    }

    @Override
    public void onResume() {
        if(downjoy != null){
            downjoy.resume(mContext);
        }
    }

    @Override
    public void onRestart() {
       
    }

    @Override
    public void onDestroy() {
        if (downjoy != null) {
            downjoy.destroy();
            // Clearing the field makes later login, pause and resume calls return without acting
            // until init runs again.
            downjoy = null;
        }
    }

    @Override
    public void exitApplication() {
        
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        
    }

    @Override
    public void onApplicationConfigurationChanged(Configuration newConfig) {
        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        
    }

    @Override
    public void onNewIntent(Intent intent) {
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        
    }

    @Override
    public void attachBaseContext(Application application) {
        
    }

    /**
     * Each byte becomes two lowercase hex chars. For example 0xAB: the & 0xFF gives 171 rather
     * than -85, 171 >>> 4 = 10 gives 'a', and 171 & 0x0F = 11 gives 'b'. Without the mask, a
     * negative byte would index outside hexArray.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * A null or empty input returns "". Otherwise it returns the 32-char hex digest, or when is32
     * is false the middle 16 chars, indices 8 to 23.
     */
    private static String md5(String str, boolean is32) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes with no charset uses the platform default encoding, so the digest depends
            // on it for non-ASCII text.
            md.update(str.getBytes());
            byte[] b = md.digest();
            String md5Str = bytesToHex(b);
            if (!is32) {
                md5Str = md5Str.substring(8, 24);
            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            // should not be here
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The fields are joined with "|" and the key is added last. For example "A1|A1|6.00|R9|U7|"
     * followed by the key, hashed to 32 lowercase hex chars.
     */
    private static String getCpSign(String appOrder, String appOrderTime, String amount, String role, String umid) {
        String key = "YOUR_SIGN_KEY";
        String originSign = appOrder + "|" + appOrderTime + "|" + amount + "|" + role + "|" + umid + "|" + key;
        return md5(originSign, true);
    }

    @Override
    public void reportRoleInfo(String roleInfo) {
        // Gson fills fields by their JSON names, and a missing key keeps the field default ("" for
        // strings, 0 for ints).
        PTRoleInfo userdata = new Gson().fromJson(roleInfo, PTRoleInfo.class);
        currentRole = userdata;
        String serverId = userdata.serverid;  
        String serverName = userdata.servername;  
        String roleId = userdata.roleid;  
        String roleName = userdata.rolename;  
        // Both timestamps are set to the moment of the report, not to the role's real creation or
        // level-up time.
        long roleCTime = System.currentTimeMillis();
        long roleLevelMTime = System.currentTimeMillis();
        String roleLevel = String.valueOf(userdata.rolelevel);
        int dataType;
        // Types 0, 1 and 2 map to 1, 2 and 3; any other value is sent as 1, the same as login.
        if(userdata.type == PTRoleInfo.ROLE_TYPE_LOGIN){
            dataType = 1;
        }
        else if(userdata.type == PTRoleInfo.ROLE_TYPE_CREATE){
            dataType = 2;
        }
        else if(userdata.type == PTRoleInfo.ROLE_TYPE_UPGRADE){
            dataType = 3;
        }
        else{
            dataType = 1;
        }

        
        // This needs downjoy to be set, so init must have finished before the call.
        downjoy.submitGameRoleData(serverId, serverName, roleId, roleName, roleCTime, roleLevelMTime, roleLevel, dataType, new ResultListener(){
            @Override
            public void onResult(Object data) {
                // Only the exact string "true" counts as success; a failure is only logged and the
                // game is not told.
                boolean status = "true".equals(data);
                if (!status) {
                    Log.d("THIRD_SDK", "上报角色数据失败");
                }
            }
        });
        
    }

    @Override
    public void pay(String payInfo) {
        PTPayData payData = new Gson().fromJson(payInfo, PTPayData.class);

        // The amount is in yuan; a value that is not a number makes parseFloat throw
        // NumberFormatException.
        float amount = Float.parseFloat(payData.amount);  //交易金额 单位:元
        String roleMName = currentRole.rolename;//角色名
        String serverMName = currentRole.servername;//服户名

        String serverMid = currentRole.serverid; //服务器id
        String roleMid = currentRole.roleid;  //角色id

        String orderSubject = payData.subject; //道具名
        String orderBody = payData.subject; //道具描述
        String orderUniqueID = payData.cpOrder; //第三方唯一订单号
        String cpPrivateInfo = payData.cpOrder; //透传给网游
        // The amount is formatted to two decimals, so 6 becomes "6.00". This is the form that goes
        // into the sign, while the dialog gets the raw float.
        DecimalFormat nf = new DecimalFormat("0.00");
        String orderAmount = nf.format(amount);

        // The sign uses cpOrder twice (once through orderUniqueID), the formatted amount, the
        // reported role id and the umid from login.
        String orderSign = getCpSign(payData.cpOrder/*应用订单号*/, orderUniqueID, orderAmount/*金额*/, currentRole.roleid/*角色id*/, userUmid);

        downjoy.openPaymentDialog(mContext, amount, orderSubject, orderBody, payData.subject,
                orderUniqueID, cpPrivateInfo, serverMid, serverMName, roleMid, roleMName, orderSign, new CallbackListener<String>() {

            @Override
            public void callback(int status, String cporder) {
                // The payment result is only logged; no result callback is called.
                if (status == 2000) {
                    Log.d("THIRD_SDK", "支付成功");
                } else if (status == 2001) {
                    Log.d("THIRD_SDK", "支付失败");
                }
            }
        });
    }

    @Override
    public void switchAccount() {
        // This does the same as relogin: the game is asked to log in again.
        mResultCallback.onRelogin();
    }

    private PTConfig parseConfig(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return new Gson().fromJson(jsonStr, PTConfig.class);
    }

    public class PTConfig {
        
    }

    /**
     * Holds the login fields in a HashMap; setting a key again replaces its value.
     */
    public class PTLoginData {
        private HashMap<String, String> keyValueMap = new HashMap<String, String>();
        public void setValue(String key, String value) {
            keyValueMap.put(key, value);
        }

        /**
         * Builds "?k1=v1&k2=v2" in HashMap order, not insertion order, and returns "" for an empty
         * map. Values are added as they are, with no URL encoding.
         */
        public String toUrl() {
            StringBuffer sb = new StringBuffer();
            
            int i=0;
            for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                if(i==0){
                    sb.append("?");
                }else{
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                i++;
            }
            return sb.toString();
        }
    }


    /**
     * The type constants are the values reportRoleInfo maps to Downjoy data types.
     */
    public class PTRoleInfo  {
        public static final int ROLE_TYPE_LOGIN = 0;
        public static final int ROLE_TYPE_CREATE = 1;
        public static final int ROLE_TYPE_UPGRADE = 2;


        @SerializedName("serverid")
        public String serverid = "";  
        @SerializedName("servername")
        public String servername = "";
        @SerializedName("roleid")
        public String roleid = "";
        @SerializedName("rolename")
        public String rolename = "";
        /**
         * score is read from the JSON but not used by reportRoleInfo.
         */
        @SerializedName("score")
        public String score;  
        @SerializedName("rolelevel")
        public int rolelevel;    
        @SerializedName("type")
        public int type;      
    }

    /**
     * pay reads only cpOrder, amount and subject; the other fields are parsed but not used here.
     */
    public class PTPayData {
        @SerializedName("cpOrder")
        public String cpOrder;       

        @SerializedName("roleName")
        public String roleName;   

        @SerializedName("amount")
        public String amount;       

        @SerializedName("serverName")
        public String serverName;  

        

        @SerializedName("subject")
        public String subject;        


       
        @SerializedName("unionId")
        public String unionId;    

        @SerializedName("sign")
        public String sign;    
    }

}
