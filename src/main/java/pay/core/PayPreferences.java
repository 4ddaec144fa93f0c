/*
 * Keeps the URL host, account type, account name and a first-payment flag in the SharedPreferences
 * file params; the first three are also cached in static GlobalParams fields. Getters read storage
 * only while the cache is unset (empty host, type 0, null name), and setters update the cache and
 * storage together. The host and the name are stored encrypted with the primary key and
 * hex-encoded, while the type and the flag are stored plain. Mode 0 is Context.MODE_PRIVATE.
 */
package pay.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

@SuppressLint("CommitPrefEdits")
public final class PayPreferences
{
    @SuppressLint("CommitPrefEdits")
    public static String getUrlHost(Context context)
    {
        if (TextUtils.isEmpty(GlobalParams.urlHost))
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
            sharedPreferences.edit();
            String encrypted;
            String url;
            try
            {
                // If reading or decryption fails, the cache stays unset: this call returns it
                // unchanged and the next call tries storage again.
                encrypted = sharedPreferences.getString("urlhost", "");
                url = new String(AesCipher.decryptEcbHex(encrypted, ConfigKeys.getPrimaryKey()));
                GlobalParams.urlHost = url;
            }
            catch (Exception e)
            {
            	SdkLogger.error(e.getLocalizedMessage(), e);
            }
        }
        return GlobalParams.urlHost;
    }

    public static void setUrlHost(Context context, final String urlHost)
    {
        // The cache changes first, so the new host is used in memory even if encrypting it fails.
        GlobalParams.urlHost = urlHost;
        SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String encoded;
        try
        {
            encoded = AesCipher.encryptEcbHex(urlHost.getBytes("UTF-8"), ConfigKeys.getPrimaryKey());
            editor.putString("urlhost", encoded);
        }
        catch (UnsupportedEncodingException e)
        {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
        catch (Exception e)
        {
        	SdkLogger.error(e.getLocalizedMessage(), e);
        }
        // commit writes synchronously; if encryption failed, the stored urlhost keeps its old
        // value.
        editor.commit();
    }

    /**
     * @return 已缓存的accountType;未缓存时从存储中读取,默认为1
     */
    public static int getAccountType(Context context)
    {
    	int cachedType = GlobalParams.accountType;
        // 0 counts as not loaded, and a type that was never stored reads as 1. A stored 0 is
        // returned correctly but is read from storage again on every call.
        if (cachedType == 0)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
            sharedPreferences.edit();
            GlobalParams.accountType = sharedPreferences.getInt("accountType", 1);
        }
        return GlobalParams.accountType;
    }

    public static void setAccountType(Context context, final int accountType)
    {
        GlobalParams.accountType = accountType;
        SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("accountType", accountType);
        editor.commit();
    }

    public static String getAccountName(Context context)
    {
        // Only null counts as not loaded. A failed decryption leaves the cache null, so later
        // calls retry.
        if (GlobalParams.accountName == null)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
            sharedPreferences.edit();
            String encrypted;
            String name;
            try
            {
                encrypted = sharedPreferences.getString("accountName", "");
                name = new String(AesCipher.decryptEcbHex(encrypted, ConfigKeys.getPrimaryKey()));
                GlobalParams.accountName = name;
            }
            catch (Exception e)
            {
            	SdkLogger.error(e.getLocalizedMessage(), e);
            }
        }

        return GlobalParams.accountName;
    }

    public static void setAccountName(Context context, final String accountName)
    {
        // As with the host, the cache is set before storage and keeps the new name even if
        // encrypting it fails.
        GlobalParams.accountName = accountName;
        SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String encoded;
        try
        {
            encoded = AesCipher.encryptEcbHex(accountName.getBytes("UTF-8"), ConfigKeys.getPrimaryKey());
            editor.putString("accountName", encoded);
        }
        catch (Exception e)
        {
        	SdkLogger.error(e.getLocalizedMessage(), e);
        }
        editor.commit();
    }

    public static void setFirstFromPayToCharge(Context context, final boolean isFirst)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("params", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstFromPayToCharge", isFirst);
        editor.commit();
    }

    public static boolean isFirstFromPayToCharge(Context context)
    {
        // Defaults to false when never set.
        return context.getSharedPreferences("params", 0).getBoolean("isFirstFromPayToCharge",
            false);
    }

}
