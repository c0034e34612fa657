/*
 * Shows the message thread of one support issue and lets the user add to it. setUp reads the issue
 * passed under "intent_parcel", wires the send button and the adapter, then calls getIndexData.
 * getIndexData POSTs the issue id, replaces the message list with the parsed details and tells the
 * adapter to redraw. The adapter is given no list. It gets a DataItemBack that returns getList, so
 * a reload only has to swap the field. Sending goes through createIndexData, which POSTs the
 * comment and, on any non-null reply, calls getIndexData again so the new message shows.
 */
package com.garriza.drivilldriver.ui.activity.support.chatroom;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.garriza.drivilldriver.Helper.DataItemBack;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.AppConstants;
import com.garriza.drivilldriver.Utilities.ErrorHandler;
import com.garriza.drivilldriver.Utilities.Utilities;
import com.garriza.drivilldriver.pojo.chatresponse.ChatResponse;
import com.garriza.drivilldriver.ui.activity.support.adapter.SupportIndexResponse;
import com.garriza.drivilldriver.ui.activity.support.chatroom.adapter.ChatMessage;
import com.garriza.drivilldriver.ui.activity.support.chatroom.adapter.ChatRoomAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportChatRoomActivity extends AppCompatActivity {

  /**
   * This stays null until setUp assigns it, and both request methods unbox it.
   */
  private Boolean isInternet = null;
  private ConnectionHelper helper=null;
  private CustomDialog customDialog =null;
  private Utilities utils = new Utilities();

  private SupportIndexResponse supportIndexResponse;
  /**
   * Replaced as a whole by each successful load. getList creates an empty list whenever this field
   * is null, so the adapter's callback never returns null.
   */
  private List<ChatMessage> list;
  private ChatRoomAdapter chatRoomAdapter;

  public List<ChatMessage> getList() {
    if (list == null){
      list = new ArrayList<>();
    }
    return list;
  }

  public void setList(List<ChatMessage> list) {
    this.list = list;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_support_chat);
    setUp();
  }

  private void setUp(){
    // Set to true on each entry, and this class never clears it.
    AppConstants.IS_ON_ANOTHER_SCREEN = true;
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    helper = new ConnectionHelper(this);
    isInternet = helper.isConnectingToInternet();

    // Without the issue extra, the screen closes before any listener or request is set up. The
    // return keeps setUp from touching the null field.
    if ((supportIndexResponse = (SupportIndexResponse)
        getIntent().getSerializableExtra("intent_parcel")) == null){
      //Called only if intent is not ok
      onBackPressed();
      return;
    }

    findViewById(R.id.iv_send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same case-insensitive "close" test as the inbox, applied to the copy passed in
        // at launch. A closed issue is blocked here without contacting the server.
        if (supportIndexResponse.getStatus() != null && supportIndexResponse.getStatus().equalsIgnoreCase("close")){
          displayMessage("Ridely Support has closed this issue!");
        } else {
          // Whitespace-only input counts as empty. The text sent is untrimmed, so leading and
          // trailing spaces go out as typed.
          if (((EditText) findViewById(R.id.et_support_chat)).getText().toString().trim().isEmpty()){
            displayMessage("Enter msg");
          } else {
            // The sender name is the stored first_name, read at send time.
            createIndexData(((EditText)findViewById(R.id.et_support_chat)).getText().toString(),
                SharedHelper.getKey(getApplicationContext(), "first_name"));
          }
        }

      }
    });

    // The callback lets the adapter see the current field even after setList replaces it with a
    // new list.
    chatRoomAdapter = new ChatRoomAdapter(this, new DataItemBack<List<ChatMessage>>() {
      @Override
      public List<ChatMessage> itemBack() {
        return getList();
      }
    });
    ((RecyclerView) findViewById(R.id.rv_support_chat)).setAdapter(chatRoomAdapter);

    // Runs after the adapter is created because onResponse calls chatRoomAdapter.setNotified.
    getIndexData();
  }

  private void getIndexData(){
    if (isInternet){
      customDialog = new CustomDialog(this);
      customDialog.setCancelable(false);
      customDialog.show();

      JSONObject jsonObject = new JSONObject();
      try {
        // The issue id comes from the object passed in at launch.
        jsonObject.put("provider_help_id", supportIndexResponse.getId());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
            "https://203.0.113.24/api/provider/help_index_details", jsonObject, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            customDialog.dismiss();
            if (response != null) {
              try {
                // Any exception while parsing or reading getData().getDetails(), including a null
                // data object, lands in the catch below. In that case the generic message is shown
                // and the previous messages stay as they were.
                ChatResponse chatResponse = new Gson().fromJson(response.toString(), ChatResponse.class);
                setList(chatResponse.getData().getDetails());
                // Called after setList, so the redraw reads the new list through the callback.
                chatRoomAdapter.setNotified();
              } catch (Exception e){
                displayMessage(getString(R.string.something_went_wrong));
              }
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            customDialog.dismiss();
            // An error with no cause only closes the dialog.
            if (volleyError != null && volleyError.getCause() != null) {
              String message = ErrorHandler.Companion.getMessage(volleyError.getCause(),
                  SupportChatRoomActivity.this);
              displayMessage(message);
            }
          }
        }) {
          @Override
          public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> map = new HashMap<>();
            map.put("X-Requested-With", "XMLHttpRequest");
            map.put("Authorization", "Bearer " + SharedHelper.getKey(getApplicationContext(),
                "access_token"));
            return map;
          }
        };
        XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else {
      displayMessage(getString(R.string.something_went_wrong_net));
    }
  }

  private void createIndexData(String msg, String name){
    if (isInternet){
      // A new dialog is made for each send. The reply listener dismisses it before getIndexData
      // shows its own.
      customDialog = new CustomDialog(this);
      customDialog.setCancelable(false);
      customDialog.show();
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("provider_help_id",supportIndexResponse.getId());
        jsonObject.put("comment",msg);
        // The body carries the issue id, the message text and the sender name, in the same id
        // field the load request uses.
        jsonObject.put("name",name);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
            "https://203.0.113.24/api/provider/help_index_create", jsonObject, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            customDialog.dismiss();
            // The reply body is not inspected. Any non-null reply triggers a full reload through
            // getIndexData.
            if (response != null){
              //Then Get the list
              getIndexData();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            customDialog.dismiss();
            // An error with no cause only closes the dialog and shows no message.
            if (volleyError != null && volleyError.getCause() != null) {
              String message = ErrorHandler.Companion.getMessage(volleyError.getCause(),
                  SupportChatRoomActivity.this);
              displayMessage(message);
            }
          }
        }){
          @Override
          public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> map = new HashMap<>();
            map.put("X-Requested-With", "XMLHttpRequest");
            map.put("Authorization", "Bearer " + SharedHelper.getKey(getApplicationContext(),
                "access_token"));
            return map;
          }
        };

        XuberApplication.Companion.getInstance().addToRequestQueue(request);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else {
      displayMessage(getString(R.string.something_went_wrong_net));
    }
  }

  /**
   * The message is logged through utils.print as well as shown. The Snackbar is anchored to
   * ll_support_index_chat in this layout.
   */
  public void displayMessage(String toastString){
    utils.print("displayMessage", "" + toastString);
    Snackbar.make(findViewById(R.id.ll_support_index_chat), toastString,
        Snackbar.LENGTH_SHORT).setAction("Action", null).show();
  }
}
