/*
 * Shows the device's phone contacts and lets the user pick a few, posts the picks to the server,
 * and then closes with result code 1002. On each resume, if the contacts permission is held,
 * getAllContacts reads rows through doWork on a background thread, sorts them and fills the
 * contact list. Taps in that list add or remove entries in selectedContacts, a map keyed by mobile
 * number that also feeds the selected-contacts list. The save button turns the map values into
 * JSON and sends it with the stored bearer token. customDialog is the single progress dialog that
 * both flows open and close.
 */
package com.garriza.drivilldriver.ui.activity.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garriza.drivilldriver.Helper.ConnectionHelper;
import com.garriza.drivilldriver.Helper.CustomDialog;
import com.garriza.drivilldriver.Helper.DataItemBack;
import com.garriza.drivilldriver.Helper.ItemViewCallback;
import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.Helper.XuberApplication;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.Utilities.ErrorHandler;
import com.garriza.drivilldriver.Utilities.Utilities;
import com.garriza.drivilldriver.pojo.usercontact.ContactColumnMapper;
import com.garriza.drivilldriver.pojo.usercontact.ContactRequest;
import com.garriza.drivilldriver.pojo.usercontact.UserContact;
import com.garriza.drivilldriver.ui.activity.contacts.adapters.AllContactAdapter;
import com.garriza.drivilldriver.ui.activity.contacts.adapters.SelectedSharedContactAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllContactsActivity extends AppCompatActivity {

    /**
     * Read once in setUp and never refreshed, so saving uses the connectivity from when the screen
     * opened.
     */
    private Boolean isInternet;
    private Utilities utils = new Utilities();
    private ConnectionHelper helper;

    private AllContactAdapter contactAdapter;
    private SelectedSharedContactAdapter selectedSharedContactAdapter;
    private CustomDialog customDialog;

    private boolean isCheckedByApi = false;
    /** The contacts permission is asked once per screen; a denial is not asked again on the next resume. */
    private boolean isPermissionAsked = false;
    /**
     * The cap counts picks made here plus selectedNumber from the intent: with selectedNumber 2
     * and two picks in the map, 2 + 2 >= 4, so a third pick is refused.
     */
    private int maxNumber = 4;
    private int selectedNumber;


    private Map<String, ContactRequest> selectedContacts;

    /**
     * Created lazily; because it is keyed by mobile number, picking a second contact with the same
     * number replaces the first.
     */
    public Map<String, ContactRequest> getSelectedContacts() {
        if (selectedContacts == null) {
            selectedContacts = new HashMap<>();
        }
        return selectedContacts;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contacts);
        setUp();
    }

    private void setUp() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns the same result as a successful save.
                sendResultToBack();
            }
        });
        helper = new ConnectionHelper(this);
        isInternet = helper.isConnectingToInternet();
        selectedNumber = getIntent().getIntExtra("intent_parcel", 0);
        findViewById(R.id.ll_save_shared_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContacts();
            }
        });

        contactAdapter = new AllContactAdapter(this, new ItemViewCallback<ContactRequest, Integer>() {
            @Override
            public void onClicked(ContactRequest contactRequest, Integer action) {
                // Action 0 adds a contact; any other value removes it by mobile number.
                if (action == 0) {
                    if (getSelectedContacts().size() + selectedNumber >= maxNumber) {
                        showMessage("You can only add 4 contacts");
                    } else {
                        getSelectedContacts().put(contactRequest.getMobile(), contactRequest);
                        contactAdapter.notifyData();
                    }
                } else {
                    getSelectedContacts().remove(contactRequest.getMobile());
                    contactAdapter.notifyData();
                }
                // The lower list is rebuilt after every tap in HashMap iteration order, not in tap
                // order.
                selectedSharedContactAdapter.setList(new ArrayList<>(getSelectedContacts().values()));
            }
        }, new DataItemBack<Map<String, ContactRequest>>() {
            @Override
            public Map<String, ContactRequest> itemBack() {
                return getSelectedContacts();
            }
        });
        ((RecyclerView) findViewById(R.id.recycler_all_contacts)).setAdapter(contactAdapter);

        selectedSharedContactAdapter = new SelectedSharedContactAdapter(this);
        ((RecyclerView) findViewById(R.id.recycler_selected_contacts)).setAdapter(selectedSharedContactAdapter);
    }

    @SuppressLint("CheckResult")
    private void saveContacts()
    {
        showProgress();
        // JSON is built on a single background thread. onComplete fires as soon as the request is
        // queued; the dialog stays until the server replies (offline, onComplete closes it).
        Observable.just(1).subscribeOn(Schedulers.single())
                .map(integer -> {
                    JSONObject jsondata = new JSONObject();
                    Gson gson = new Gson();

                    // The map values are serialised as a JSON array and wrapped under the key
                    // "contact". A JSON exception thrown here goes to onError, which closes the
                    // dialog.
                    String data = gson.toJson(new ArrayList<>(getSelectedContacts().values()),
                                      new TypeToken<ArrayList<ContactRequest>>() {}.getType());

                    jsondata.put("contact", new JSONArray(data));
                    saveContacts(jsondata);
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        if (!isInternet) hideProgress();
                    }
                });

    }

    private void saveContacts(JSONObject jsonObject)
    {
        // Offline, only a snackbar is shown and nothing is posted.
        if (isInternet) {
            try {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (Request.Method.POST, "https://203.0.113.24/api/provider/createContact", jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                hideProgress();
                                showMessage("saved");
                                sendResultToBack();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgress();
                                showMessage(ErrorHandler.Companion.getMessage(error.getCause() != null ? error.getCause() : error, AllContactsActivity.this));

                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("X-Requested-With", "XMLHttpRequest");
                        // The token is read from shared storage each time the request builds its
                        // headers.
                        headers.put("Authorization", "Bearer " + SharedHelper.getKey(getApplicationContext(),
                                "access_token"));
                        return headers;
                    }
                };

                XuberApplication.Companion.getInstance().addToRequestQueue(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.something_went_wrong_net));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads after returning from the settings screen. The
        // permission prompt is skipped when a rationale should be shown or it was already asked,
        // leaving the list empty.
        if (isPhonebookPermissionGranted()) {
            getAllContacts();
        } else {
            // Runtime permissions exist only from API 23. READ_PHONE_NUMBERS is requested together
            // with READ_CONTACTS, but only READ_CONTACTS is checked on resume.
            if (Build.VERSION.SDK_INT >= 23 && !isPermissionAsked && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                isPermissionAsked = true;
                requestForPermission(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS}
                        , 124);
            }
        }
    }

    void requestForPermission(String[] permission, int code) {
        if (Build.VERSION.SDK_INT >= 23)
            requestPermissions(permission, code);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 124: {
                // Only index 0 is checked, which is READ_CONTACTS by its place in the requested
                // array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllContacts();
                } else {
                    showMessage("Permission is not granted!!");
                }
                return;
            }
        }
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(R.id.ll_all_contacts), message,
                Snackbar.LENGTH_SHORT).show();
    }

    @SuppressLint("CheckResult")
    private void getAllContacts() {
        showProgress();
        // Reading and sorting run on the single background scheduler. Only the adapter update and
        // the visibility changes run on the main thread.
        Observable.just(1).subscribeOn(Schedulers.single()).map(integer -> {
            List<ContactRequest> contactRequests = new ArrayList<>(doWork().values());
            Collections.sort(contactRequests, new Comparator<ContactRequest>() {
                @Override
                public int compare(ContactRequest o1, ContactRequest o2) {
                    // Rows without a name go after the named ones.
                    if (o1.getName() == null || o2.getName() == null) {
                        // Case is ignored, so "bob", "Alice" and a null name sort as Alice, bob,
                        // null.
                        return o1.getName() == null ? (o2.getName() == null ? 0 : 1) : -1;
                    }
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            return contactRequests;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ContactRequest>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ContactRequest> contacts) {
                        hideProgress();
                        contactAdapter.setList(contacts);
                        // An empty list shows the no-contacts label; a non-empty one hides it.
                        if (contacts.isEmpty()) {
                            findViewById(R.id.tv_no_contacts_found).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_no_contacts_found).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // A failure hides the label as well, so an error leaves the list without a
                        // message.
                        findViewById(R.id.tv_no_contacts_found).setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                    }
                });
    }

    /**
     * Queries the phone-number table with no sort order and builds a map from cleaned number to
     * request. If the permission is missing, a SecurityException is caught and the map comes back
     * empty.
     */
    public Map<String, ContactRequest> doWork() {
        Map<String, ContactRequest> contacts = new HashMap<>();
        try {
            Cursor phones = null;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.MIMETYPE};
            phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            int phonesCount = phones != null ? phones.getCount() : 0;
            if (phonesCount > 0) {
                phones.moveToFirst();
                int contactId_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int display_name_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int mimetype_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
                int number_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                Map<String, ContactRequest> batch = new HashMap<>();
                Map<Long, UserContact> contactMap = new HashMap<>();
                while (!phones.isAfterLast()) {
                    long contactId = phones.getLong(contactId_index);
                    // Only the first row seen for each contact ID is used, so a contact with
                    // several numbers contributes just one of them.
                    if (!contactMap.containsKey(contactId)) {
                        UserContact contact = new UserContact(contactId);
                        ContactColumnMapper.mapContactDisplayName(phones, contact, display_name_index);
                        String mimeType = phones.getString(mimetype_index);
                        if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            ContactColumnMapper.mapContactPhoneNumber(phones, contact, number_index);
                        }
                        contactMap.put(contactId, contact);
                        // Uses the first element the collection yields, or "" when no number was
                        // mapped, which the next check skips.
                        String phone = contact.getPhoneNumbers().isEmpty() ? "" : (String) contact.getPhoneNumbers().toArray()[0];

                        if (phone != null && !phone.isEmpty()) {
                            Log.d("CODE R- %s", phone);
                            // Parentheses and hyphens are removed, then whitespace. "(555)
                            // 123-4567" becomes "5551234567", while "+1 555-0100" keeps its plus
                            // sign as "+15550100".
                            phone = phone.replaceAll("[()-]", "");
                            Log.d("CODE- %s", phone);
                            phone = phone.replaceAll("[\\s]", "");
                            ContactRequest contactRequest = new ContactRequest();
                            // A name that is only a number once spaces and (, ), + and - are
                            // removed is blanked: "+1 (555) 0100" gives "15550100", which parses,
                            // so the name becomes "". A null display name gives "", which is not
                            // numeric, so the null is passed on and sorts last.
                            String name = contact.getDisplayName() == null ? "" : contact.getDisplayName().replaceAll("[\\s()+-]", "");
                            contactRequest.setName(isNumeric(name) ? "" : contact.getDisplayName());
                            contactRequest.setMobile(phone);
                            // Keyed by the cleaned number, so two contacts sharing a number leave
                            // only the later row.
                            batch.put(phone, contactRequest);
                        }
                    }
                    // flush the batch every 100 rows and at the last row
                    if ((phones.getCount() - 1 == phones.getPosition()) || ((phones.getPosition() != 0) && ((phones.getPosition() % 100) == 0))) {
                        contacts.putAll(batch);
                        batch.clear();
                    }
                    phones.moveToNext();
                }
            }
            if (phones != null) {
                phones.close();
            }
        } catch (SecurityException e) {
            Log.d("ContactUploadWorker", "" + e);
        }
        return contacts;
    }

    /**
     * Double.parseDouble also accepts forms such as "1e5", "NaN" and "Infinity", and throws on "",
     * so an empty name counts as non-numeric.
     */
    public boolean isNumeric(String string) {
        try {
            Double.parseDouble(string);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private void sendResultToBack() {
        // Both exits use result code 1002 with an empty intent.
        setResult(1002, new Intent());
        finish();
    }


    boolean isPhonebookPermissionGranted() {
        return checkPermission(Manifest.permission.READ_CONTACTS);
    }

    boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void showProgress() {
        // Closes any open dialog first so at most one is referenced at a time. The new one cannot
        // be dismissed by the user.
        hideProgress();
        customDialog = new CustomDialog(this);
        customDialog.setCancelable(false);
        customDialog.show();
    }

    private void hideProgress() {
        // The reference is cleared only when the dialog was showing.
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
                customDialog = null;
            }
        }
    }
}
