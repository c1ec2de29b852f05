/*
 * Receives a link whose host is virtual, extracts a token and action from it and, when the action
 * is thirdPartyLogin, re-sends the token as a broadcast limited to this package. onResume runs
 * dispatchJumpRequest on the launching intent and then finishes, so the activity shows no screen
 * of its own. parserData tries the params query value as JSON or key=value pairs before falling
 * back to plain token and action query parameters.
 */
package com.jd.campus.android.yocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 host 为 virtual 的跳转，将第三方登录的 token 通过广播转发。
 */
public class InterfaceActivity extends Activity
{
    private static final String HOST_VIRTUAL = "virtual";
    private static final String HOST_ACTION = "thirdPartyLogin";
    public static final String RETURN_URL = "com.jd.yocial.zp.login://virtual?action=thirdPartyLogin";
    /**
     * Action of the broadcast that carries the forwarded token to receivers in this app.
     */
    public static final String BROADCAST_FROM_JINGDONGLOGIN = "com.jd.wjloginclient.jdloginreceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("555555555555555");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        dispatchJumpRequest(InterfaceActivity.this, getIntent());
        // Finishing here means each launch handles its intent once and closes.
        finish();
    }

    public void dispatchJumpRequest(Context context, Intent intent)
    {
        // Links without data, or with an empty intent action, are ignored before the host is
        // checked.
        Uri uri = intent.getData();
        if (uri == null)
        {
            return;
        }
        String action = intent.getAction();

        if (TextUtils.isEmpty(action))
        {
            return;
        }

        String host = uri.getHost();

        if (HOST_VIRTUAL.equals(host))
        {
            parserData(uri);
        }
    }


    /**
     * 解析跳转 Uri 中的参数
     */
    private void parserData(Uri data)
    {
        JSONObject jsonObject = null;
        // When params is missing, strParams is null and parseParamsJsonFromString throws on
        // startsWith; the catch leaves jsonObject null so the direct token and action parameters
        // are used.
        String strParams = data.getQueryParameter("params");
        try
        {
            jsonObject = parseParamsJsonFromString(strParams);
            if (jsonObject == null || jsonObject.length() < 1)
            {
                String tempUrl = data.toString();
                // Retries with the raw, still-encoded text from after params= (7 characters) to
                // the end of the URL, including any later & parts; e.g. {%22token%22:%22t%22}
                // decodes below to {"token":"t"}.
                strParams = tempUrl.substring(tempUrl.indexOf("params=") + 7, tempUrl.length());
                if (strParams.startsWith("{%22"))
                {
                    strParams = URLDecoder.decode(strParams, "utf-8");
                }
                jsonObject = parseParamsJsonFromString(strParams);
            }
        }
        catch (Exception e)
        {
            jsonObject = null;
        }
        String token = null;
        String action = null;
        if (jsonObject != null)
        {
            token = jsonObject.optString("token");
            // optString returns an empty string for absent keys, which the emptiness check below
            // rejects.
            action = jsonObject.optString("action");
            System.out.println("8888888888888" + "333" + action);
        }
        else
        {
            token = data.getQueryParameter("token");
            action = data.getQueryParameter("action");
        }
        // Action matching ignores case, so THIRDPARTYLOGIN also passes.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(action) && action.equalsIgnoreCase(HOST_ACTION))
        {

            Intent intent = new Intent(BROADCAST_FROM_JINGDONGLOGIN);
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("thirdToken", token);
            sendBroadcast(intent);
        }
    }


    //将Json字符串或 key=value 列表转化为Json对象。
    private static JSONObject parseParamsJsonFromString(String params)
    {
        // Returns an empty object, not null, for text that yields no pairs or bad JSON; a null
        // argument throws on the startsWith call.
        JSONObject json = new JSONObject();
        if (!params.startsWith("{"))
        {
            try
            {
                if (!TextUtils.isEmpty(params))
                {
                    // Pairs split on commas, then on '=': "token=abc,action=thirdPartyLogin" gives
                    // two keys; a part without '=' is skipped and "k=a=b" keeps only "a".
                    String[] args = params.trim().split(",");
                    for (String arg : args)
                    {
                        String[] strs = arg.trim().split("=");
                        if (strs.length >= 2)
                        {
                            try
                            {
                                json.put(strs[0], strs[1]);
                            }
                            catch (JSONException e)
                            {
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
        else
        {
            try
            {
                // Malformed JSON lands in the catch and leaves the empty object in place.
                json = new JSONObject(params);
            }
            catch (JSONException e)
            {
            }
        }
        return json;
    }
}
