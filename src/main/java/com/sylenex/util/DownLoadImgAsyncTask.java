/*
 * Downloads a URL to a file on a background thread and, on success, puts a downloaded adtemp.png
 * in place of ad.png in the same folder. doInBackground calls downFile, which deletes any old
 * copy, opens the stream through getInputStreamFromURL and hands it to FileUtil to write.
 * downFile's int result reaches onPostExecute as a string. The url field is shared, and each fetch
 * method overwrites it.
 */
package com.sylenex.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadImgAsyncTask extends AsyncTask<Void, Void, String> {
    private String urlStr;
    private String path;
    private String fileName;
    private URL url = null;

    public DownLoadImgAsyncTask(String _urlStr, String _path, String _fileName) {
        super();
        urlStr = _urlStr;
        path = _path;
        fileName = _fileName;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Appending "" turns downFile's 0 or -1 into the string that onPostExecute parses back.
        return downFile(urlStr, path, fileName) + "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        int r = Integer.parseInt(result);
        // The swap uses the fixed names ad.png and adtemp.png, not fileName, and appends them
        // straight onto path, so path must end with a separator: "/dir/" gives "/dir/ad.png".
        if (r == 0) {
            File rename = new File(path + "ad.png");
            File temp = new File(path + "adtemp.png");
            if (rename.exists()) {
                rename.delete();
            }
            temp.renameTo(rename);
        }
    }

    /**
     * Reads the response body as text line by line and joins the lines without newlines; on any
     * failure it returns whatever was read so far, which may be an empty string.
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();

        String readLine = null;

        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            BufferedReader buffer = null;
            try {
                buffer = new BufferedReader(new InputStreamReader(
                        urlConn.getInputStream()));
                while ((readLine = buffer.readLine()) != null) {
                    sb.append(readLine);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sb.toString();
    }

    public int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        try {
            FileUtil fileUtils = new FileUtil();
            File file = new File(path + fileName);
            if (file.exists()) {
                file.delete();
            }
            inputStream = getInputStreamFromURL(urlStr);
            File resultFile = fileUtils.write2PackageFromInput(path, fileName,
                    inputStream);
            // Returning -1 makes onPostExecute leave both image files untouched.
            if (resultFile == null) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when the URL is malformed or the connection fails, and downFile passes that
     * null on to FileUtil.
     */
    public InputStream getInputStreamFromURL(String urlStr) {
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            inputStream = urlConn.getInputStream();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }
}
