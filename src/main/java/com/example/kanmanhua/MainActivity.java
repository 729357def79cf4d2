/*
 * Shows a splash image over a WebView for three seconds while a background thread asks the primary
 * endpoint for a page address. If the response body is an HTTP or HTTPS URL, it goes through the
 * handler to the main thread, which loads it in the WebView. On any failure the backup endpoint is
 * tried once; if that also fails, the backup address itself is loaded and the WebView error
 * callback decides what the user sees. Page downloads open in an external app, and Back walks the
 * WebView history first.
 */
package com.example.kanmanhua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * The failure path compares against this exact string, which is what ends the retry chain.
     */
    static final String BACKUP_URL = "http://backup.example/api.php?act=kanmanhua123"; //备用域名
    WebView webView;
    ImageView imageView;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch the views.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The object here is either the fetched URL or BACKUP_URL, never anything else.
            String data = (String) msg.obj;
            /*设置webview加载内容*/
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(data);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Only host-lookup, connect and timeout errors blank the page and show the
                    // busy toast; other errors keep the WebView's own handling.
                    if (errorCode==ERROR_HOST_LOOKUP||errorCode==ERROR_CONNECT||errorCode==ERROR_TIMEOUT){
                        view.loadUrl("about:blank");
                        Toast.makeText(getApplicationContext(), "服务器繁忙！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        imageView = findViewById(R.id.imageView);
        // Raised above the WebView so the splash covers it until the timer hides it.
        imageView.bringToFront();

        // Runs for 3000 ms with a tick every 1000 ms; the ticks do nothing and only onFinish
        // matters.
        CountDownTimer timer = new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {///影藏splash图片
                imageView.setVisibility(View.GONE);

            }
        };
        timer.start();//倒计时开始
        getUrl("http://primary.example/api.php?act=kanmanhua123");


        // Download links are handed to whatever app takes a browsable VIEW intent instead of being
        // saved in-app.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);
            }
        });

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through page history; only when none is left does the activity handle
        // it.
        if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void getUrl(final String path){
        // Android forbids network I/O on the main thread, so the request runs on its own thread
        // and reports back through the handler.
        new Thread(){
            public void run() {
                Message message = handler.obtainMessage();
                HttpURLConnection conn = null;
                /*访问服务器*/
                try {
                    URL url = new URL(path); // 创建一个URL对象
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);   // 设置连接超时时间
                    conn.setReadTimeout(3 * 1000);     // 设置读取数据超时时间
                    conn.setRequestMethod("GET");      // 设置请求方式
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 请求成功(返回码是200）
                        InputStream in = conn.getInputStream(); //返回服务器给返回的输入流。
                        byte[] b = read(in); //调用下面封装好的read方法
                        message.obj = new String(b);//数据
                        if (!URLUtil.isNetworkUrl((String) message.obj)) throw new IOException("返回的不是网址");
                        handler.sendMessage(message); //将数据传递到主页面
                    } else { //连接失败做什么
                        throw new IOException("返回码不是200");
                    }

                } catch (Exception e) { //失败就问备用域名；备用域名也失败就加载它，由页面出错处理
                    // Example: the primary returns 404, an IOException is thrown and a new thread
                    // asks the backup. If that times out, path equals BACKUP_URL, so BACKUP_URL
                    // itself is sent.
                    if (!path.equals(BACKUP_URL)) {
                        getUrl(BACKUP_URL);
                    } else {
                        message.obj = BACKUP_URL;
                        handler.sendMessage(message);
                    }
                } finally {
                    // Runs on both success and failure, so the connection is released either way.
                    if (conn != null) conn.disconnect();
                }
            };
        }.start();
    }
    /**
     * Copies the stream in 200-byte chunks until read returns -1, then closes it; a 450-byte body
     * is read as 200, 200 and 50 bytes.
     */
    public static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[200]; //设置一个字节数组空间，最大200
        int len = 0; //创建一个变量存值长度
        //将输入流当某个值赋给长度 ，循环读取直到最后一个值
        while ((len = in.read(buf)) != -1) {
            //第一个参数：外部这个数组 第二个参数：从0开始 第三个参数：写入长度len
            bos.write(buf, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }
}
