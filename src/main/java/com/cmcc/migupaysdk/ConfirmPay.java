/*
 * Verifies a merchant's order XML with the payment server, then sends the user into a payment flow
 * or reports the failure. The constructor stores the server host in the static PayState.baseUrl
 * and in the "params" preferences. goToPay shows a progress dialog and runs verifyPayOrder on an
 * AsyncTask, which turns the outcome into a message code of 8, 9 or 10. The handler then starts a
 * pay flow chosen by the order's idEXT, or reports the failure through PayLauncher. Codes,
 * messages, the order id and the parsed request travel through static PayState fields.
 */
package com.cmcc.migupaysdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PayException;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResponseException;
import com.cmcc.migupaysdk.util.HttpUtil;
import com.cmcc.migupaysdk.util.PayUtils;
import com.cmcc.migupaysdk.util.ResourceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于验证商户订单信息。
 */
public class ConfirmPay {

    private Context context;
    private String urlHost;
    private String askPayXml;

    private ProgressDialog progressDialog;

    /**
     * The host is written to PayState.baseUrl and committed synchronously under "urlhost" before
     * anything else. verifyPayOrder builds its URL from baseUrl, so the constructor must run
     * before goToPay.
     */
    public ConfirmPay(Context activity, String urlHost, String askPayXml) {
        super();
        this.context = activity;
        this.urlHost = urlHost;
        PayState.baseUrl = this.urlHost;
        SharedPreferences pre = activity.getSharedPreferences("params", 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("urlhost", this.urlHost);
        editor.commit();
        this.askPayXml = askPayXml;
    }

    /**
     * Created while the fields are initialised, so the object must be constructed on a thread with
     * a Looper. Messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every outcome, and nulled so a later goToPay creates a
            // fresh one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // 8 means verification passed, 9 means the server replied with a non-200 code, and 10
            // means a network, parse or signature failure.
            switch (msg.what) {
                case 9:
                    // order rejected by the server
                    showResult(true);
                    break;
                case 10:
                    // request or verification failed
                    showResult(false);
                    break;
                case 8:
                    try {
                        Map<String, String> map = PayUtils.parseXml(askPayXml);
                        // 获取支付类型信息
                        String idEXT = map.get("idEXT");
                        // A missing idEXT falls back to the pay-type chooser, the same as any
                        // value other than "1" or "2"; for example, "3" also opens
                        // PayTypeActivity.
                        if (idEXT == null) {
                            Intent intent = new Intent(context, PayTypeActivity.class);
                            intent.putExtra("urlHost", urlHost);
                            intent.putExtra("askPayXml", askPayXml);
                            context.startActivity(intent);
                            return;
                        }
                        if (idEXT.equals("1")) {
                            startFirstPay();
                        } else if (idEXT.equals("2")) {
                            startSecondPay();
                        } else {
                            Intent intent = new Intent(context, PayTypeActivity.class);
                            intent.putExtra("urlHost", urlHost);
                            intent.putExtra("askPayXml", askPayXml);
                            context.startActivity(intent);
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 第二支付方式
     */
    private void startSecondPay() {
        new SecondPayStarter(context).startPay();
    }

    /**
     * 第一支付方式
     */
    private void startFirstPay() {
        new FirstPayStarter(context).startPay();
    }

    /**
     * 提交订单
     */
    public void goToPay() {
        // While a dialog is still showing, repeated calls reuse it instead of stacking another.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "", context
                    .getString(ResourceUtil.getStringId(context, "app_sign_msg")));
        }
        new AsyncTask<String, Void, Integer>() {
            protected final Integer doInBackground(String... urls) {
                return runPayTask();
            }

            protected final void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread and forwards the code to the handler.
                // msg.obj carries the message, but showResult reads PayState directly.
                Message msg = handler.obtainMessage();
                msg.what = result;
                msg.obj = PayState.message;
                msg.sendToTarget();

            }

            private Integer runPayTask() {
                // Defaults to 8 and presets the success text, so only a thrown exception changes
                // the outcome.
                int what = 8;
                try {
                    PayState.message = "支付成功";
                    verifyPayOrder(context, askPayXml);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    what = 10;
                    PayState.code = "7002";
                    PayState.message = "网络连接出错";
                } catch (XmlPullParserException ex) {
                    ex.printStackTrace();
                    what = 10;
                    PayState.code = "9104";
                    PayState.message = "验证支付信息失败";
                } catch (PayException ex) {
                    ex.printStackTrace();
                    what = 10;
                    PayState.code = "9104";
                    PayState.message = "验证支付信息失败";
                } catch (PayResponseException ex) {
                    ex.printStackTrace();
                    PayState.code = "9104";
                    what = 9;
                    PayState.message = ex.toString();
                }
                return what;
            }

            private void postResult(Integer result) {
                super.onPostExecute(result);
                Message msg = handler.obtainMessage();
                msg.what = result;
                msg.obj = PayState.message;
                msg.sendToTarget();
            }

        }.execute();
    }

    /**
     * 返回结果显示
     *
     * @param isFromServer
     */
    private void showResult(boolean isFromServer) {
        // Order details are blanked and the amount is set to "0", so the caller receives only the
        // failure code and message.
        PayState.payResult.setOrderId("");
        PayState.payResult.setTransactionId("");
        PayState.payResult.setAmount("0");
        PayState.payResult.setCode(PayState.code);
        PayState.payResult.setMessage(PayState.message);
        PayState.payResult.setPayTime("");
        PayState.payResult.setPayType("");
        PayState.payResult.setExtra("");
        PayLauncher payLauncher = PayLauncher.getInstance();
        // Server rejections show the server's text. Every other failure goes back to the caller as
        // payResult.
        if (isFromServer) {
            PayLauncher.showServerResult(context, PayState.message);
        } else
            payLauncher.returnResult(context, PayState.payResult);
        return;
    }

    /**
     * 验证订单信息并获取取否正常
     *
     * @param context
     * @param askPayXml
     * @throws PayException
     * @throws IOException
     * @throws XmlPullParserException
     * @throws PayResponseException
     */
    private static void verifyPayOrder(Context context, String askPayXml)
            throws PayException, PayResponseException, IOException,
            XmlPullParserException {
        // Preset to success so that each failure branch below only has to overwrite it.
        PayState.code = "200";
        PayState.message = "支付成功";
        String url = PayState.baseUrl + "/ask-for.html";
        Map<String, String> params = new HashMap<String, String>();
        params.put("xml", askPayXml);
        params.put("nav", "sdk");
        HttpURLConnection conn = HttpUtil.post(url, params);
        // A non-200 HTTP status throws PayException("7002"). runPayTask catches it as
        // PayException, so PayState.code ends as "9104" and the handler receives 10.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new PayException("7002");
        }
        String payAsk = PayUtils.readStream(conn.getInputStream());
        HashMap<String, String> payAskResponseMap = (HashMap<String, String>) PayUtils.parseXml(payAsk);
        // The orderId is stored before the code check, so even a rejected reply updates
        // PayState.orderId.
        PayState.orderId = payAskResponseMap.get("orderId");
        // TextUtils.equals treats a missing code (null) as a mismatch, so it is rejected too.
        if (!TextUtils.equals(payAskResponseMap.get("code"), "200")) {
            PayState.code = "9104";
            PayState.message = "验证支付信息失败";
            throw new PayResponseException(payAsk);
        }
        // Preferences are written only after code "200" and before the signature check. A later
        // signature failure leaves them saved.
        SharedPreferences pre = context.getSharedPreferences("params", 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("xml", askPayXml);
        editor.putString("orderid", payAskResponseMap.get("orderId"));
        editor.commit();
        // The merchant XML is parsed again here to fill the request object. The keys are read
        // exactly as given, including "producatInfo".
        HashMap<String, String> map = (HashMap<String, String>) PayUtils.parseXml(askPayXml);
        PayRequestParams payRequest = new PayRequestParams();
        payRequest.setPriceInfo(map.get("priceInfo"));
        payRequest.setProductInfo(map.get("producatInfo"));
        payRequest.setCount(map.get("count"));
        payRequest.setTransactionId(map.get("transactionId"));
        payRequest.setTotalPrice(map.get("totalPrice"));
        payRequest.setIdExt(map.get("idEXT"));
        payRequest.setReturnUrl(map.get("returnUrl"));
        PayState.payRequest = payRequest;
        // The signature is checked over the server's response map. A mismatch throws
        // PayException("9104"), which reaches the handler as 10.
        boolean isSign = PayUtils.verifySign(payAskResponseMap, "YOUR_SIGN_KEY");
        if (!Boolean.valueOf(isSign)) {
            PayState.code = "9104";
            PayState.message = "验证支付信息失败";
            throw new PayException("9104");
        }
    }

}
