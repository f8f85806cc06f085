/*
 * Runs a FedaPay checkout inside a WebView for one order. onCreate copies buyer, promo, order and
 * item details from the launching intent, formats the payable amount and picks a currency symbol.
 * It then starts PaymentRequestTask, which asks the backend for a payment URL and token off the
 * main thread. On success the page is loaded with a JavaScript bridge named Fedapay, whose cancel,
 * failure or success methods the page's script calls; success forwards the saved details to
 * PostPaymentActivity. paymentUrl is written by the background task and read only after
 * onPostExecute gets "true".
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;

import utils.UserSession;
import utils.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class FedaPayActivity extends BasePaymentActivity {
	private WebView webView;
	private ProgressBar progressBar;
	private String paymentUrl;
	private ApplicationLevel appLevel;
	private String orderId;
	/**
	 * Amount as text with two decimals, reused in the success message and in SUB_TOTAL.
	 */
	private String formattedAmount;
	private String promoCodeId = "";
	private String promoCode = "";
	private String email = "";
	private String phone = "";
	private String customerName = "";
	private String currencySymbol = "";
	private String itemIds = "";
	private int itemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instamojo_pay);
		webView = findViewById(R.id.webview);
		progressBar = findViewById(R.id.webview_progress_bar);
		appLevel = ApplicationLevel.getInstance();
		Intent intent = getIntent();
		email = intent.getStringExtra("EMAIL_ID");
		phone = intent.getStringExtra("PHONE_NUMBER");
		customerName = intent.getStringExtra("NAME");
		promoCode = intent.getStringExtra("PROMO_CODE");
		promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
		orderId = intent.getStringExtra("ORDER_ID");
		double amount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0d);
		// DecimalFormat uses the default locale's symbols; with "#.00", 1234.5 becomes "1234.50"
		// and 12 becomes "12.00".
		DecimalFormat df = new DecimalFormat("#.00");
		formattedAmount = df.format(amount);
		// Defaults to 1 when the launching intent carries no ITEM_COUNT.
		itemCount = intent.getIntExtra("ITEM_COUNT", 1);
		itemIds = intent.getStringExtra("ITEM_IDS");
		currencySymbol = UserSession.getInstance(this).getCurrencySymbol();
		// An empty symbol stored in the session falls back to the app's string resource.
		if (currencySymbol.isEmpty()) {
			currencySymbol = getResources().getString(R.string.currency_symbol);
		}
		PaymentRequestTask task = new PaymentRequestTask();
		task.execute();
	}

	private void loadPaymentPage() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				//abort loading on certificate errors
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The WebView is shown only once a payment URL exists; JavaScript and DOM storage are
		// enabled for the checkout page, and caching is disabled and cleared so each visit loads
		// it fresh.
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		webView.clearHistory();
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		// Exposes PaymentJsBridge to page script as window.Fedapay; its methods are how the page
		// reports the payment outcome.
		webView.addJavascriptInterface(new PaymentJsBridge(), "Fedapay");
		webView.loadUrl(paymentUrl);
	}

	/**
	 * Methods invoked from the checkout page's script; cancel and failure just close this screen
	 * without passing on any result.
	 */
	public class PaymentJsBridge {
		@JavascriptInterface
		public void cancel() {
			finish();
		}

		@JavascriptInterface
		public void failure() {
			finish();
		}

		@JavascriptInterface
		public void success() {
			// Clears the stored utm_params once payment succeeds.
			UserSession.getInstance(FedaPayActivity.this).putString("utm_params", "");
			// The message is filled with the currency symbol and the formatted amount, for example
			// a symbol and "1234.50".
			String message = appLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
			Intent intent = new Intent(FedaPayActivity.this, PostPaymentActivity.class);
			intent.putExtra("ORDER_ID", orderId);
			intent.putExtra("RESPONSE", "success");
			intent.putExtra("MESSAGE", message);
			intent.putExtra("PROMO_CODE", promoCode);
			intent.putExtra("PROMO_CODE_ID", promoCodeId);
			// These two amounts are copied from the launching intent as raw doubles, while
			// SUB_TOTAL below is the symbol joined to the formatted text, such as "$1234.50".
			intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0D));
			intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0D));
			intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
			intent.putExtra("EMAIL_ID", email);
			intent.putExtra("NAME", customerName);
			intent.putExtra("PHONE_NUMBER", phone);
			intent.putExtra("PAYMENT_GATEWAY", "fedapay");
			intent.putExtra("ITEM_COUNT", itemCount);
			intent.putExtra("ITEM_IDS", itemIds);
			intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
			startActivity(intent);
			// Finishing here takes this checkout screen off the back stack once the result screen
			// is started.
			finish();
		}
	}

	/**
	 * Fetches the checkout URL and hands onPostExecute "true", "false" or "400".
	 */
	private class PaymentRequestTask extends AsyncTask<Void, Void, String> {
		String errorMessage = "";
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> urlMap = new HashMap<String, String>();
			// If ApiClient.get throws, this placeholder keeps the default status and goes through
			// the same status checks.
			ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
			try {
				response = ApiClient.get("/fedapay/" + orderId + "/request/get", urlMap);
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
			}
			if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject resultObj = new JSONObject(response.getBody());
					if (resultObj.has("token")) {
						// Builds the page address from the response, e.g. url U and token T give
						// "U?token=T"; a missing url key throws JSONException and the task ends
						// with "false".
						paymentUrl = resultObj.getString("url") + "?token=" + resultObj.getString("token");
						return "true";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "false";
			}
			else if(response.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST){
				// The body of a 400 response is kept as the text to show the user.
				errorMessage = response.getBody();
				return "400";
			}
			else
				return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A 400 with a body shows that body and leaves the activity open; a 400 with an empty
			// body, and every other failure, shows the generic message and closes the screen.
			if (result.equals("true"))
				loadPaymentPage();
			else if(result.equals("400") && !errorMessage.isEmpty()){
				Toast.makeText(FedaPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(FedaPayActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
