/*
 * Bridges a WebView page to native Android actions: page JavaScript can finish the hosting
 * activity, show a toast, or ask for an image. chooseImage stores the JavaScript callback name and
 * shows a two-item dialog whose choices start the camera or the gallery with the request codes
 * RESULT_TAKE_PHOTO or RESULT_LOAD_IMAGE. The host must pass onActivityResult through to this
 * object, which finds the image file, resizes it with ImageUtils, Base64-encodes it as a data URI
 * and calls the stored JavaScript function with it. successMethodName and mCurrentPhotoFilePath
 * are set before the activity starts and read when its result comes back, so only one pending
 * request is tracked at a time. getSmallBitmap and calculateInSampleSize are standalone static
 * helpers that decode a downsampled bitmap from a file path.
 */
package com.obletec.cmlearning.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**************************************************
 * JS接口处理类
 *
 **************************************************
 */
public class MGCloudJS extends CMWebView.WebViewJavaScrip
{

    /**
     * Log tag, the fully qualified class name.
     */
    private final String TAG = MGCloudJS.class.getName();

    /**
     * Set by doTakePhoto before the camera starts; onActivityResult and getPhotoPath fall back to
     * it when the camera result has no usable URI.
     */
    private String mCurrentPhotoFilePath;// 拍照图片的绝对路径

    /**
     * Global JavaScript function name spliced directly into a "javascript:" call, so it must be a
     * bare callable name; it persists until the next chooseImage call replaces it.
     */
    private String successMethodName;

    private String failMethodName;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to select the
     * camera branch.
     */
    public static final int RESULT_TAKE_PHOTO = 10002;

    /**
     * Request code for the gallery pick; the value must stay different from RESULT_TAKE_PHOTO so
     * the switch in onActivityResult can tell the two results apart.
     */
    public static final int RESULT_LOAD_IMAGE = 10003;

    /** 关闭当前页面 */
    @JavascriptInterface
    public void close()
    {
        // context is the inherited host activity; finishing it also tears down the page that made
        // this call.
        context.finish();
    }

    /** 显示短时Toast */
    @JavascriptInterface
    public void toast(String message)
    {
        UIUtils.showShortToast(message);
    }

    /** 选择图片并展示其base64信息（只调用成功回调） */
    @JavascriptInterface
    public void chooseImage(String methodNameOnSuccess)
    {
        // Delegates with a null failure callback.
        chooseImage(methodNameOnSuccess, null);
    }

    /** 选择图片并展示其base64信息（调用成功回调或失败回调） */
    @JavascriptInterface
    public void chooseImage(String methodNameOnSuccess, String methodOnFail)
    {
        // 保存回调函数的名称
        successMethodName = methodNameOnSuccess;
        if (!TextUtils.isEmpty(failMethodName))
        {
            failMethodName = methodOnFail;
        } // if
          // else不做回调函数名称更改动作

        String[] menuOptions = new String[] { context.getResources().getString(R.string.take_picture),
                context.getResources().getString(R.string.pick_picture) };
        // Row order matters: index 0 is take picture and index 1 is pick from gallery, matching
        // the cases in onClick below.
        ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, menuOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A checked item of -1 means no row is preselected; a tap on a row fires the listener
        // straight away.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 不管后续操作如何，先将弹出的列表对话框关闭
                dialog.dismiss();
                // which is the index of the tapped row.
                switch (which)
                {
                case 0:// "拍照"
                    // The camera is only launched when external storage is mounted; otherwise a
                    // toast is shown and the page never receives a callback.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        doTakePhoto();
                    }// if
                    else
                    {
                        UIUtils.showShortToast(R.string.no_sd_card_please_insert_sd_card);
                    }// else
                    break;
                case 1:// "从相册中选择"
                    doPickPhotoFromGallery();
                    break;
                default:
                    break;
                }// switch
            }// onClick
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }// chooseImage

    /** 拍照获取图片 */
    private void doTakePhoto()
    {
        try
        {
            // The name is a 14-digit local timestamp plus ".jpg", so two photos taken in the same
            // second map to the same file.
            File mCurrentPhotoFile = new File(ImageUtils.getImageDirectory(), getPhotoFileName());
            // Kept in a field because the result intent may come back without a data URI, and that
            // branch reads this path.
            mCurrentPhotoFilePath = mCurrentPhotoFile.getPath();
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            context.startActivityForResult(intent, RESULT_TAKE_PHOTO);
        } // try
        catch (Exception e)
        {
            // Any failure here is only logged, so the page gets no callback.
            Log.e(TAG, "doTakePhoto: " + e.getMessage());
        } // catch
    }// doTakePhoto

    /** 从相册中选择图片 */
    private void doPickPhotoFromGallery()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Restricts the picker to external image content; the chosen item comes back as a content
        // URI in the result intent's data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        context.startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    /** 格式化后的照片文件名称 */
    private String getPhotoFileName()
    {

        Date date = new Date(System.currentTimeMillis());
        // Formats at one-second resolution in the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /** 根据拍照返回的Uri获得图片的绝对路径 */
    private String getPhotoPath(Uri uri)
    {
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        String path = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // For content URIs, the path is looked up in the MediaStore DATA column.
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null)
        {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // A missing column (index -1) or an empty cursor leaves path null.
            if (columnIndex >= 0 && cursor.moveToFirst())
            {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        // When the lookup fails, this falls back to the file the camera was told to write.
        return path != null ? path : mCurrentPhotoFilePath;
    }

    /**
     * 按比例压缩图片并传递给web端
     * 
     * @param image
     *            原图
     * @param suffix
     *            后缀
     */
    private void sendMyImage(final Bitmap image, final String suffix)
    {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        AsyncTask<Object, Object, Object> sendImageTask = new AsyncTask<Object, Object, Object>()
        {
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);

                if (result instanceof String)
                {
                    // result是String类型的，表明这是一个错误消息值
                    UIUtils.showShortToast((String) result);
                } // if
                else if (result instanceof ByteArrayOutputStream)
                {// 图片被压缩后的输出字节流数组
                    ByteArrayOutputStream baos = (ByteArrayOutputStream) result;
                    byte[] bitmapByte = baos.toByteArray();
                    // 获得Base64的图片信息
                    final String resultBase64 = "data:image/" + suffix + ";base64," + Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
                    final String jsMethod = "javascript:" + successMethodName + "('" + resultBase64 + "')";
                    // 在UI线程中执行JS的调用操作(图片base64信息传递给web端)
                    context.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webView.loadUrl(jsMethod);
                        }// run
                    });// runOnUiThread
                }// else
            } // onPostExecute

            @Override
            protected Object doInBackground(Object... params)
            {
                // 按照JPEG图片的格式来储存我们压缩后的图片
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                int options = 100;
                // 循环判断如果压缩后图片是否大于1KB,大于继续压缩
                while (baos.toByteArray().length > 1024)
                {
                    // 重置baos即让下一次的写入覆盖之前的内容
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    if (options <= 10)
                    {
                        break;
                    } // if
                    options -= 10;// 每次都减少10
                } // while
                return baos;
            }
        };
        sendImageTask.execute();
    }// sendMyImage

    /** JavaScript调用Activity后的回调函数的实现 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass handler runs first, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities are ignored, so the page receives no callback.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
            case RESULT_TAKE_PHOTO:
                // 拍照的回调操作
                if (data != null && !TextUtils.isEmpty(data.getDataString()))
                {
                    File resizedFile = new File(getPhotoPath(data.getData()));
                    // The resized bytes are encoded with NO_WRAP so the data URI has no line
                    // breaks that would split the single-quoted JavaScript string literal.
                    byte[] bitmapByte = ImageUtils.resizeAvatarImage(resizedFile);
                    final String resultBase64 = "data:image/jpg;base64," + Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
                    // The result looks like callback('data:image/jpg;base64,...'); the Base64
                    // alphabet has no quote characters, so the literal stays intact.
                    final String jsMethod = "javascript:" + successMethodName + "('" + resultBase64 + "')";
                    // 在UI线程中执行JS的调用操作
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        webView.evaluateJavascript(jsMethod, new ValueCallback<String>()
                        {
                            @Override
                            public void onReceiveValue(String value)
                            {
                                // 此处为 js 返回的结果
                                Log.e(TAG, "onReceiveValue: " + value);
                            }
                        });
                    } else
                    {
                        // 上面的是4.4版本以上才能执行的方法，如果为4.4版本一下，请使用下面方法即可。
                        webView.loadUrl(jsMethod);
                    }
                }// if
                else
                {
                    // Without a data URI, this reads the file the camera wrote to the path stored
                    // by doTakePhoto.
                    File resizedFile = new File(mCurrentPhotoFilePath);
                    byte[] bitmapByte = ImageUtils.resizeAvatarImage(resizedFile);
                    final String resultBase64 = "data:image/jpg;base64," + Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
                    final String jsMethod = "javascript:" + successMethodName + "('" + resultBase64 + "')";
                    // 在UI线程中执行JS的调用操作
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        webView.evaluateJavascript(jsMethod, new ValueCallback<String>()
                        {
                            @Override
                            public void onReceiveValue(String value)
                            {
                                // 此处为 js 返回的结果
                                Log.e(TAG, "onReceiveValue: " + value);
                            }
                        });
                    } else
                    {
                        // 上面的是4.4版本以上才能执行的方法，如果为4.4版本一下，请使用下面方法即可。
                        webView.loadUrl(jsMethod);
                    }
                }// else
                break;
            case RESULT_LOAD_IMAGE:
                // 选择相册图片的回调操作
                if (data != null)
                {
                    try
                    {
                        // 选择的图片的Uri
                        Uri uri = data.getData();
                        ContentResolver cr = context.getContentResolver();
                        // 获得选择的图片的绝对路径
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        // Resolves the picked content URI to a filesystem path through the
                        // MediaStore DATA column.
                        Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
                        if (cursor != null)
                        {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            // 获得图片的类型后缀
                            String suffix = picturePath.substring(picturePath.lastIndexOf(".") + 1);
                            // The comparison is case-sensitive, so only lowercase "gif" and "bmp"
                            // are rejected.
                            if ("gif".equals(suffix) || "bmp".equals(suffix))
                            {
                                UIUtils.showShortToast("文件不支持");
                            }// if
                            else
                            {
                                File resizedFile = new File(picturePath);
                                byte[] bitmapByte = ImageUtils.resizeAvatarImage(resizedFile);
                                final String resultBase64 = "data:image/" + suffix + ";base64," + Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
                                final String jsMethod = "javascript:" + successMethodName + "('" + resultBase64 + "')";
                                if (Build.VERSION.SDK_INT >= 19)
                                {
                                    webView.evaluateJavascript(jsMethod, new ValueCallback<String>()
                                    {
                                        @Override
                                        public void onReceiveValue(String value)
                                        {
                                            // 此处为 js 返回的结果
                                            Log.e(TAG, "onReceiveValue: " + value);
                                        }
                                    });
                                } else
                                {
                                    // 上面的是4.4版本以上才能执行的方法，如果为4.4版本一下，请使用下面方法即可。
                                    webView.loadUrl(jsMethod);
                                }
                            }// else
                        }// if
                    } // try
                    catch (Exception e)
                    {
                    } // catch
                }// if

                break;
            default:
                break;
            } // switch
        }// if
    }// onActivityResult

    /**
     * 根据路径获得图片并压缩返回bitmap用于显示
     */
    public static Bitmap getSmallBitmap(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds: it fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // The second decode allocates pixels, subsampled by the factor computed above.
        return BitmapFactory.decodeFile(filePath, options);
    } // getSmallBitmap

    /**
     * 计算图片的压缩比率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Relies on outHeight and outWidth having been filled by a bounds-only decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit inside the box keep a factor of 1. Example: 1920x2560 against
        // 480x800 gives heightRatio round(3.2)=3 and widthRatio round(4.0)=4. The smaller value,
        // 3, is kept, giving 640x853, so both sides stay at or above the requested size in this
        // case.
        if (height > reqHeight || width > reqWidth)
        {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    } // calculateInSampleSize
}// Class
