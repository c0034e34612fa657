/*
 * Lists support issues and opens a chat screen for the chosen one. setUp checks connectivity once,
 * attaches the adapter with a click callback, then calls getIndexData. That method sends an
 * authenticated GET, parses the JSON body with Gson into HelpIndexResponse and gives its data list
 * to the adapter. Tapping a row whose status is "close" only shows a message. Any other row is
 * passed as a serializable extra to SupportChatRoomActivity. Failures and the offline case are
 * reported in a Snackbar.
 */
package com.garriza.drivilldriver.ui.activity.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.garriza.drivilldriver.Helper.ConnectionHelper;
import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.ItemViewCallback;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.AppConstants;
import com.garriza.drivilldriver.Utilities.ErrorHandler;
import com.garriza.drivilldriver.Utilities.Utilities;
import com.garriza.drivilldriver.pojo.helpindex.HelpIndexResponse;
import com.garriza.drivilldriver.ui.activity.support.adapter.SupportIndexAdapter;
import com.garriza.drivilldriver.ui.activity.support.adapter.SupportIndexResponse;
import com.garriza.drivilldriver.ui.activity.support.chatroom.SupportChatRoomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SupportInboxActivity extends AppCompatActivity {

  /**
   * This boxed Boolean stays null until setUp assigns it. getIndexData unboxes it, so getIndexData
   * must run only after setUp.
   */
  private Boolean isInternet = null;
  private ConnectionHelper helper=null;
  private CustomDialog customDialog =null;
  private Utilities utils = new Utilities();

  private SupportIndexAdapter supportIndexAdapter;
  /**
   * Created lazily by its getter, and each successful load appends to it. It is a different list
   * object from the one given to the adapter, so repeated loads keep adding to this list only.
   */
  private List<SupportIndexResponse> supportIndexResponseList;

  public List<SupportIndexResponse> getSupportIndexResponseList() {
    if (supportIndexResponseList == null){
      supportIndexResponseList = new ArrayList<>();
    }
    return supportIndexResponseList;
  }

  public void setSupportIndexResponseList(List<SupportIndexResponse> supportIndexResponseList) {
    this.supportIndexResponseList = supportIndexResponseList;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_support_index);
    setUp();
  }

  private void setUp(){
    // Set to true each time this screen is entered, and this class never sets it back.
    AppConstants.IS_ON_ANOTHER_SCREEN = true;
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    helper = new ConnectionHelper(this);
    // Connectivity is sampled once here, and getIndexData uses this value rather than checking
    // again.
    isInternet = helper.isConnectingToInternet();

    supportIndexAdapter = new SupportIndexAdapter(this, new ItemViewCallback<Integer, SupportIndexResponse>() {
      @Override
      public void onClicked(Integer param, SupportIndexResponse data) {

        // The comparison ignores case, so "Close" or "CLOSE" also block the chat. A null status
        // counts as open.
        if (data.getStatus() != null && data.getStatus().equalsIgnoreCase("close")){
          displayMessage("Ridely Support has closed this issue!");
        } else {

          Intent intent = new Intent(getApplicationContext(), SupportChatRoomActivity.class);
          // The extra key "intent_parcel" must match the key SupportChatRoomActivity reads with
          // getSerializableExtra, or that screen closes at once.
          intent.putExtra("intent_parcel", data);
          startActivity(intent);
        }
      }
    });
    ((RecyclerView) findViewById(R.id.rv_support_inbox)).setAdapter(supportIndexAdapter);
    // Called last because onResponse calls supportIndexAdapter.setList, so the adapter must
    // already exist.
    getIndexData();
  }

  private void getIndexData(){
    if (isInternet){
      // The non-cancelable dialog covers the screen until one of the two listeners dismisses it.
      customDialog = new CustomDialog(this);
      customDialog.setCancelable(false);
      customDialog.show();
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
          "https://203.0.113.24/api/provider/help_index", null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          // Dismissed before parsing, so the dialog closes even if the body is null or cannot be
          // parsed.
          customDialog.dismiss();
          if (response != null){
            HelpIndexResponse helpIndexResponse = new Gson().fromJson(response.toString(),
                HelpIndexResponse.class);
            if (helpIndexResponse != null){
              // The same data list goes both into the activity's own list and to the adapter as
              // the rows to show.
              getSupportIndexResponseList().addAll(helpIndexResponse.getData());
              supportIndexAdapter.setList(helpIndexResponse.getData());
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          customDialog.dismiss();
          // An error with no cause only closes the dialog and shows no message.
          if (volleyError != null && volleyError.getCause() != null){
            String message = ErrorHandler.Companion.getMessage(volleyError.getCause(),
                SupportInboxActivity.this);
            displayMessage(message);
          }
        }
      }) {
        // Volley calls getHeaders when it sends the request, so the access_token is read at that
        // moment.
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          HashMap<String,String> map = new HashMap<>();
          map.put("X-Requested-With", "XMLHttpRequest");
          map.put("Authorization", "Bearer " + SharedHelper.getKey(getApplicationContext(),
              "access_token"));
          return map;
        }
      };
      XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest);
    } else {
      displayMessage(getString(R.string.something_went_wrong_net));
    }
  }

  public void displayMessage(String toastString){
    // The message is also logged through utils.print. The Snackbar is anchored to ll_base_support,
    // which must exist in this layout.
    utils.print("displayMessage", "" + toastString);
    Snackbar.make(findViewById(R.id.ll_base_support), toastString, Snackbar.LENGTH_SHORT)
        .setAction("Action", null).show();
  }
}
