/*
 * Reads JSON configuration from app assets or the filesystem and uses it to build and parse device
 * messages as hex strings. getCmdDataForGeneralDevice packs a command's header codes and bit-width
 * parameters into bytes and appends a checksum; getResultDataForGeneralDevice slices a message
 * body back into named bit fields. Each call rereads the file, and a shared counter stamps every
 * outgoing command with a sequence number.
 */
package org.apache.cordova.dtcore.dtcloud;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceJsonHelper {
    private static final int PACKAGE_SOURCE_ANDROID = 1;
    private static final int PACKAGE_SOURCE_IOS = 2;
    /**
     * Next sequence number; reads and writes go through getPackageNumber's lock on the class.
     */
    private static int packageNumber = 1;

    /**
     * Returns 1 up to 0x64 and then wraps: after returning 0x64 the counter holds 0x65, which the
     * next call resets, so it returns 1 again.
     */
    private static int getPackageNumber() {
        synchronized (DeviceJsonHelper.class) {
            if (packageNumber > 0x64) {
                packageNumber = 1;
            }
            return packageNumber++;
        }
    }

    private static String readFile(Context context, String path) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            // Paths with the asset URL prefix are opened from the app's assets by their relative
            // path; anything else is treated as a plain file path.
            if (path.startsWith("file:///android_asset/")) {
                String assetPath = path.substring("file:///android_asset/".length());
                InputStream inputStream = context.getResources().getAssets().open(assetPath);
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputReader);
            } else {
                File file = new File(path);
                reader = new BufferedReader(new FileReader(file));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // On a read failure the text read so far, possibly empty, is returned rather than an
        // error.
        return sb.toString();
    }

    /**
     * 获取json配置文件的根json对象
     */
    public static JSONObject readJsonFile(Context context, String filePath) {
        // Null on any failure, including an empty or unreadable file.
        JSONObject object = null;
        try {
            String jsonString = readFile(context, filePath);
            object = new JSONObject(jsonString);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 查找配置文件中对应语言以及对应pagePath的设置
     */
    public static JSONObject getTitleBarSetting(Context context, String filePath, String pagePath) {
        JSONObject object = null;
        try {
            JSONObject rootObject = readJsonFile(context, filePath);
            String currentLanguage = getLanguageMark();
            JSONObject titleBarObject;
            // isNull is true for a missing key as well as an explicit JSON null, so either case
            // falls back to the "default" block.
            if (rootObject.isNull(currentLanguage)) {
                titleBarObject = rootObject.getJSONObject("default");
            } else {
                titleBarObject = rootObject.getJSONObject(currentLanguage);
            }

            object = titleBarObject.getJSONObject(pagePath);

        } catch (Throwable e) {
            // A missing file, language block or pagePath entry all end here and yield null.
            e.printStackTrace();
        }
        return object;
    }

    private static String getLanguageMark() {
        String languageMark = "cn";
        // Only English maps to "en"; every other language uses "cn".
        String language = Locale.getDefault().getLanguage();
        if (language.toLowerCase().equals("en")) {
            languageMark = "en";
        }
        return languageMark;
    }

    /**
     * 根据json配置生成通用设备命令
     */
    public static String getCmdDataForGeneralDevice(Context context, String filePath, String commandName, ArrayList<String> params) {
        StringBuilder sbCmd = new StringBuilder();
        try {
            JSONObject rootObject = readJsonFile(context, filePath);
            rootObject = rootObject.getJSONObject("command");
            JSONObject commandObject = rootObject.getJSONObject(commandName);
            JSONArray commandCodeArray = commandObject.getJSONArray("code");
            JSONArray paramSiteArray = commandObject.getJSONArray("param_site");
            //数据头
            for (int i = 0; i < 7; i++) {
                if (2 == i) {
                    //组包序号
                    sbCmd.append(commandCodeArray.getString(i).substring(0, 1));
                    sbCmd.append(PACKAGE_SOURCE_ANDROID);

                    int packageNumber = getPackageNumber();
                    String packageNumberHexString = Integer.toString(packageNumber, 16);
                    if (packageNumberHexString.length() < 2) {
                        packageNumberHexString = "0" + packageNumberHexString;
                    }

                    sbCmd.append(packageNumberHexString);
                } else {
                    sbCmd.append(commandCodeArray.getString(i));
                }

            }
            //数据体
            int paramLength = paramSiteArray.length();

            // With no widths configured, the fixed body in code entry 7 is used; if widths exist
            // but params is null or empty, no body is written.
            if (paramLength == 0) {
                sbCmd.append(commandCodeArray.getString(7));
            } else {
                if (params != null && !params.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    int arraySize = params.size();
                    for (int i = 0; i < arraySize; i++) {
                        int param = Integer.valueOf(params.get(i));
                        String binaryString = Integer.toBinaryString(param);

                        // Each param is zero-padded to its bit width, or cut to its lowest bits if
                        // longer. More params than widths throws and ends as
                        // IllegalArgumentException.
                        int length = paramSiteArray.getInt(i);
                        int subLength = length - binaryString.length();
                        if (subLength > 0) {
                            for (int j = 0; j < subLength; j++) {
                                sb.append("0");
                            }
                            sb.append(binaryString);
                        } else {
                            sb.append(binaryString.substring(binaryString.length() - length));
                        }
                    }
                    // The bit string is left-padded to whole bytes and read eight bits at a time.
                    // Example: widths [3,5] with params 5 and 2 give 101 + 00010 = 10100010, byte
                    // a2; width [4] with param 1 gives 0001, padded to 00000001, byte 01.
                    int binaryDataLength = sb.toString().length() % 8;
                    if (binaryDataLength > 0) {
                        int insertSize = 8 - binaryDataLength;
                        for (int i = 0; i < insertSize; i++) {
                            sb.insert(0, "0");
                        }
                    }

                    for (int i = 0; i < sb.length(); i += 8) {
                        String binaryByte = sb.substring(i, i + 8);

                        int byteInt = Integer.valueOf(binaryByte, 2);
                        String hexString = Integer.toHexString(byteInt);
                        if (hexString.length() < 2) {
                            sbCmd.append("0");
                            sbCmd.append(hexString);
                        } else {
                            sbCmd.append(hexString.substring(hexString.length() - 2));
                        }
                    }
                }
            }

            //数据尾
            byte checkSumByte = BinaryUtils.byteCheckSum(sbCmd.toString());
            // Integer.toHexString sign-extends the byte, so a checksum of -128 becomes ffffff80;
            // keeping the last two digits yields 80.
            String checkSumHexString = Integer.toHexString(checkSumByte);
            if (checkSumHexString.length() < 2) {
                sbCmd.append("0");
                sbCmd.append(checkSumHexString);
            } else {
                sbCmd.append(checkSumHexString.substring(checkSumHexString.length() - 2));
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Every failure, including a missing file, an unknown command name or an unparsable
            // param, is rethrown wrapping the cause.
            throw new IllegalArgumentException(e);
        }
        return sbCmd.toString();
    }

    /**
     * 根据json配置解析通用设备数据
     */
    public static HashMap<String, JSONObject> getResultDataForGeneralDevice(Context context, String filePath, String msgType, String msgBody) {
        HashMap<String, JSONObject> data = null;
        String resultTypeName = null;
        JSONObject resultJsonData = new JSONObject();
        try {
            JSONObject rootObject = readJsonFile(context, filePath);
            JSONObject resultTypeObject = rootObject.getJSONObject("result_type");
            // result_type maps the message type to the name of the block describing its fields.
            resultTypeName = resultTypeObject.getString(msgType);
            JSONObject resultObject = rootObject.getJSONObject(resultTypeName);

            JSONArray paramNameArray = resultObject.getJSONArray("param_name");
            JSONArray paramSiteArray = resultObject.getJSONArray("param_site");

            String resultBinaryString = BinaryUtils.hexString2binaryString(msgBody);

            int length = paramNameArray.length();
            int beginIndex = 0;
            // Fields are taken left to right, each consuming its configured width; a body too
            // short for the widths throws and the method returns null.
            for (int i = 0; i < length; i++) {
                String name = paramNameArray.getString(i);

                int site = paramSiteArray.getInt(i);
                String value = resultBinaryString.substring(beginIndex, beginIndex + site);
                beginIndex += site;

                int valueInt = 0;
                try {
                    // A zero-width field gives an empty string, which fails to parse and stays 0.
                    // Example: bits 10000101 with widths [1,7] give 1 and 5.
                    valueInt = Integer.valueOf(value, 2);
                } catch (Throwable e) {

                }

                resultJsonData.put(name, valueInt);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            resultJsonData = null;
        }

        // A one-entry map from block name to field values, or null if any step failed.
        if (resultTypeName != null && resultJsonData != null) {
            data = new HashMap<>();
            data.put(resultTypeName, resultJsonData);
        }
        return data;
    }
}
