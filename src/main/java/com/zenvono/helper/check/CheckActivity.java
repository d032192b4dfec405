/*
 * Runs a picture captcha round: a CheckThread downloads a JSON descriptor into CheckEntity, then
 * up to nine tile images and one reference image; the user taps four tiles into four slots, and
 * the thread posts the chosen tile indices for a verdict. The thread and the activity talk only
 * through the Handler, with what set to UPDATA (images loaded) or CHECK_RESULT (verdict) and arg1
 * set to SUCRESS or FALIED. The thread writes checkEntity, drawables and dr_verify, and the UI
 * thread reads them once UPDATA arrives. The thread waits in a polling loop until submit() is
 * called, and calling finish() first makes it quit without posting. Every round starts through
 * beginCheck, and the activity result stays FALIED unless the server answers "1".
 */
package com.zenvono.helper.check;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.game.alarm.R;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CheckActivity extends Activity implements View.OnClickListener {
    /**
     * GET endpoint whose JSON body is parsed into CheckEntity at the start of every round.
     */
    public static final String CHECK_URL = "http://www.company-site.example/cn_verify/verify.php?m=get";
    public static final int REQUEST_CHECK_RESULT = 200;

    /**
     * Values for Message.what: UPDATA reports the image download, CHECK_RESULT reports the server
     * verdict.
     */
    public static final int CHECK_RESULT = 102;
    public static final int UPDATA = 101;

    /**
     * Used both as Message.arg1 and as the activity result code given to setResult.
     */
    public static final int SUCRESS = 201;
    public static final int FALIED = 202;
    private ImageView button;

    private CheckThread checkThread;
    private ImageView iv_verify;
    private Drawable dr_verify;

    /**
     * Index of the next empty slot in imgs_show: 0 to 3 while picking, 4 once all four slots are
     * filled.
     */
    private int pos = 0;
    private CheckEntity checkEntity = null;
    /**
     * Nine tappable tiles; drawables holds their downloaded images at the same indices, and
     * imgs_show holds the four picked slots.
     */
    private ImageView[] imgs = new ImageView[9];
    private Drawable[] drawables = new Drawable[9];
    private ImageView[] imgs_show = new ImageView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_check);
        initViews();
        bindlistener();
        beginCheck();
        // Failure is the default result, so leaving by any path other than a "1" verdict reports
        // FALIED.
        setResult(FALIED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish must be set before submit, so that when the wait loop exits the thread takes the
        // finish branch and returns without posting; shutDown also closes its connections.
        if (checkThread != null) {
            checkThread.finish();
            checkThread.submit();
            checkThread.shutDown();
        }
        Toast.makeText(this, "验证失败", Toast.LENGTH_SHORT).show();
        setResult(FALIED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a thread still waiting in its loop so it ends quietly instead of sleeping
        // forever after the activity is gone.
        if (checkThread != null) {
            checkThread.finish();
            checkThread.submit();
        }
    }

    /**
     * One instance per round; beginCheck always creates a fresh one, so the flags never need
     * resetting.
     */
    private class CheckThread extends Thread {

        private HttpClient httpClient;
        /**
         * stop releases the wait loop in run; finish, when set before stop, makes the thread end
         * without sending the answer.
         */
        public boolean stop;
        public boolean finish;
        public Handler handler;

        public CheckThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();

            String result = null;
            // Kept in a field so shutDown, which may be called from the UI thread, can close the
            // same connection manager.
            httpClient = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(CHECK_URL);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getEntity() != null) {
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // Only status 200 parses the body; any other status, or a response with no
                    // entity, leaves result null and the round counts as failed.
                    if (code == 200) {
                        result = EntityUtils.toString(httpResponse.getEntity());
                        Gson gson = new Gson();
                        CheckEntity checkEntity = gson
                                .fromJson(result, CheckEntity.class);
                        CheckActivity.this.checkEntity = checkEntity;
                        LogUtil.d("yanzheng", checkEntity.toString());
                        // Caps the downloads at the array size, so a sudoku_len of 12 fetches only
                        // tiles 0 to 8. Each tile URL is api_url + sudoku_img + index, so tile 3
                        // ends in "...3".
                        int count = Math.min(checkEntity.sudoku_len, drawables.length);
                        for (int i = 0; i < count; i++) {
                            HttpGet httpG = new HttpGet(checkEntity.api_url + checkEntity.sudoku_img + i);
                            HttpResponse httpr = httpClient.execute(httpG);
                            InputStream in = httpr.getEntity().getContent();
                            drawables[i] = Drawable.createFromStream(in, "i");
                            in.close();
                        }
                        HttpGet httpG = new HttpGet(checkEntity.api_url + checkEntity.verify_img);
                        HttpResponse httpr = httpClient.execute(httpG);
                        InputStream in = httpr.getEntity().getContent();
                        dr_verify = Drawable.createFromStream(in, "verify");
                        in.close();
                    } else {
                        result = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            // Success lets the UI show the images. Failure closes the client and ends the thread
            // before the wait loop is reached.
            if (result != null) {
                handler.sendMessage(handler.obtainMessage(UPDATA, SUCRESS, 0));
            } else {
                handler.sendMessage(handler.obtainMessage(UPDATA, FALIED, 0));
                shutDown();
                return;
            }

            // wait until the user has picked all four images
            while (true) {
                // Polls every 2 seconds, so the answer is sent up to 2 seconds after the fourth
                // tap.
                if (!stop) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // Set by back, destroy or refresh, so an abandoned round never posts an answer.
            if (finish) {
                shutDown();
                return;
            }

            result = null;
            boolean urlstatus = false;
            // The POST target is the base verify path with the descriptor's verify string
            // appended, so it depends on the load step having succeeded.
            HttpPost httpPost = new HttpPost(
                    "http://www.company-site.example/cn_verify/verify.php"
                            + checkEntity.verify);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            LogUtil.d("yanzheng", "begin");
            // The answer is the picked tile indices joined in slot order, for example "4082".
            nvps.add(new BasicNameValuePair("code", getImageStr()));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int code = httpResponse.getStatusLine().getStatusCode();
                LogUtil.d("yanzheng", "code  " + code);
                if (code == 200) {
                    result = EntityUtils.toString(httpResponse.getEntity());
                    LogUtil.d("yanzheng", "postResult" + result);
                }
                // Set whenever the request completed, even with a non-200 status; in that case
                // result stays null and the verdict below becomes FALIED.
                urlstatus = true;
            } catch (Exception e) {
                LogUtil.d("yanzheng", "postResult" + e.getMessage());
                urlstatus = false;
                e.printStackTrace();
            } finally {
                // Only a body that trims to exactly "1" counts as success. Every other outcome,
                // including a network error, is reported as FALIED, and the client is always shut
                // down.
                if (urlstatus) {
                    if (result != null
                            && "1".equals(result.trim())) {
                        handler.sendMessage(handler.obtainMessage(CHECK_RESULT,
                                SUCRESS, 0));
                    } else {
                        handler.sendMessage(handler.obtainMessage(CHECK_RESULT,
                                FALIED, 0));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(CHECK_RESULT,
                            FALIED, 0));
                }
                shutDown();
            }
        }

        public void shutDown() {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        public void submit() {
            stop = true;
        }

        public void finish() {
            finish = true;
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views safely.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA:
                    if (msg.arg1 == SUCRESS) {
                        updataView();
                    } else {
                        Toast.makeText(CheckActivity.this,
                                "获取验证码失败",
                                Toast.LENGTH_SHORT).show();
                        // A failed image load ends the activity with FALIED instead of offering a
                        // retry.
                        setResult(FALIED);
                        finish();
                    }
                    break;
                case CHECK_RESULT:
                    if (msg.arg1 == SUCRESS) {
                        Toast.makeText(CheckActivity.this,
                                "验证成功",
                                Toast.LENGTH_SHORT).show();
                        setResult(SUCRESS);
                        finish();
                    } else {
                        Toast.makeText(CheckActivity.this,
                                "验证失败",
                                Toast.LENGTH_SHORT).show();
                        // A wrong answer starts a new round only when a network is available;
                        // otherwise the old tiles stay, and since pos is 4, only delete or refresh
                        // can change anything.
                        if (NetworkUtil.isNetworkAvailable(CheckActivity.this)) {
                            beginCheck();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs after UPDATA with SUCRESS. The count is bounded by sudoku_len and both arrays, so tiles
     * past it keep the null image set by beginCheck.
     */
    private void updataView() {
        if (checkEntity != null) {
            int count = Math.min(checkEntity.sudoku_len,
                    Math.min(imgs.length, drawables.length));
            for (int i = 0; i < count; i++) {
                imgs[i].setImageDrawable(drawables[i]);
            }
        }
        iv_verify.setImageDrawable(dr_verify);
    }

    /**
     * Callers must stop any previous thread first, with finish and then submit. The views are
     * cleared and pos reset, so the new round starts with empty slots.
     */
    private void beginCheck() {
        checkThread = new CheckThread(handler);
        checkThread.start();
        for (int i = 0; i < imgs.length; i++) {
            imgs[i].setImageDrawable(null);
        }
        for (int i = 0; i < imgs_show.length; i++) {
            imgs_show[i].setImageDrawable(null);
        }
        iv_verify.setImageDrawable(null);
        pos = 0;
    }

    /**
     * The order of the ids fixes the mapping between tile index i and view iv_(i+1), which becomes
     * the tag sent to the server.
     */
    private void initViews() {
        imgs[0] = (ImageView) findViewById(R.id.iv_1);
        imgs[1] = (ImageView) findViewById(R.id.iv_2);
        imgs[2] = (ImageView) findViewById(R.id.iv_3);
        imgs[3] = (ImageView) findViewById(R.id.iv_4);
        imgs[4] = (ImageView) findViewById(R.id.iv_5);
        imgs[5] = (ImageView) findViewById(R.id.iv_6);
        imgs[6] = (ImageView) findViewById(R.id.iv_7);
        imgs[7] = (ImageView) findViewById(R.id.iv_8);
        imgs[8] = (ImageView) findViewById(R.id.iv_9);

        imgs_show[0] = (ImageView) findViewById(R.id.iv_show_1);
        imgs_show[1] = (ImageView) findViewById(R.id.iv_show_2);
        imgs_show[2] = (ImageView) findViewById(R.id.iv_show_3);
        imgs_show[3] = (ImageView) findViewById(R.id.iv_show_4);
        iv_verify = (ImageView) findViewById(R.id.iv_verify);

        button = (ImageView) findViewById(R.id.btn_delete);
    }

    private void bindlistener() {
        for (int i = 0; i < imgs.length; i++) {
            imgs[i].setOnClickListener(this);
            // The tag is the tile index that onClick copies into a slot and getImageStr sends as
            // the answer.
            imgs[i].setTag(i);
        }
        button.setOnClickListener(this);
        iv_verify.setOnClickListener(this);
        findViewById(R.id.tv_retry).setOnClickListener(this);
    }

    /**
     * Reads the tags that onClick copied into the four slots. Tiles 4, 0, 8, 2 picked in that
     * order give "4082".
     */
    private String getImageStr() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < imgs_show.length; i++) {
            sb.append("" + imgs_show[i].getTag());
        }
        return sb.toString();
    }


    @Override
    public void onClick(View v) {

        // Steps back one slot and clears its image; at pos 0 it clears slot 0 again. The slot's
        // tag is not cleared, but the next pick overwrites it.
        if (v.getId() == R.id.btn_delete) {
            if (pos != 0) {
                pos--;
            }
            imgs_show[pos].setImageDrawable(null);
            return;
        } else if (v.getId() == R.id.iv_verify) {
            if (checkThread != null) {
                checkThread.finish();
                checkThread.submit();
            }
            beginCheck();
            return;
        } else if (v.getId() == R.id.tv_retry) {
            if (checkThread != null) {
                checkThread.finish();
                checkThread.submit();
            }
            beginCheck();
            return;
        }

        // Tile taps are accepted only while a slot is free. The fourth pick (pos 3) releases the
        // waiting thread to send the answer, and pos then becomes 4, so later taps are ignored.
        if (pos <= 3) {
            // The tile's tag indexes drawables, so each slot shows the same image as the tile that
            // was tapped.
            imgs_show[pos].setImageDrawable(drawables[(Integer) v.getTag()]);
            imgs_show[pos].setTag(v.getTag());
            if (pos == 3) {
                if (checkThread != null) {
                    checkThread.submit();
                }
                Toast.makeText(this, "检查验证码中.....", Toast.LENGTH_SHORT).show();
            }
            pos++;
        }
    }
}
