/*
 * Runs the messaging screen. On creation it flags itself as running in preferences, applies the
 * stored theme and asks to become the default SMS app. On first launch it clears the stored
 * ItemRealm rows, shows a loading overlay and imports messages with AsyncTaskLoadMessage;
 * loadComplete then builds ActionLayout, ActionClick and the background. On later launches it
 * builds these at once. Other classes report the open screen through setStateLayout, and
 * onBackPressed walks that state back toward home. Picker and camera results are passed to
 * ActionClick as attachments, except a chosen background, which is saved to preferences before the
 * activity is recreated.
 */
package com.zalrarex.applemessenger.pro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrarex.applemessenger.pro.action.ActionClick;
import com.zalrarex.applemessenger.pro.action.ActionLayout;
import com.zalrarex.applemessenger.pro.action.SettingController;
import com.zalrarex.applemessenger.pro.blur.MyBlur;
import com.zalrarex.applemessenger.pro.constant.Constant;
import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.myview.MyView;
import com.zalrarex.applemessenger.pro.read.realm.AsyncTaskLoadMessage;
import com.zalrarex.applemessenger.pro.read.realm.LoadToRealmComplete;
import com.zalrarex.applemessenger.pro.textcustom.TextIOS;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;

import native_.util.B;

/**
 * Implements LoadToRealmComplete so the import task can call loadComplete, and acts as the one
 * click listener for every back, cancel and rating control.
 */
public class MainActivity extends Activity implements LoadToRealmComplete, View.OnClickListener {
    private SharedPreferences preferences;
    /**
     * Which screen is showing, with 0 meaning home. On back, 1, 2 and 4 return to 0, 3 returns to
     * 2, and any value above 4 drops to 4.
     */
    private int stateLayout;
    private Realm realm;
    /**
     * Recipient list. The setters change this one list in place, and ActionClick removes its head
     * after each send.
     */
    private ArrayList<String> number;
    /**
     * Conversation currently open; ActionClick treats -1 as none open and compares the value with
     * the thread of each new message.
     */
    private long threadId;
    /**
     * Once set true it stays true until the activity is recreated; it makes the next back press
     * from screens 1, 2 or 4 recreate the activity.
     */
    private boolean flagRestart;
    private Uri uriCamera;
    private ActionClick actionClick;
    private ActionLayout actionLayout;
    private MyView myView;
    private RelativeLayout rlRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Set true here and set false again in onDestroy.
        editor.putBoolean("activity_run", true);
        editor.apply();
        // The theme must be set before setContentView so the layout inflates with the stored
        // style.
        setTheme(preferences.getInt("theme", R.style.AppThemeDefault));
        setContentView(R.layout.activity_main);
        B.a(this, 1);
        checkDefaultApp();

        realm = Realm.getInstance(this);
        // "load" defaults to true and only loadComplete sets it false. An import cut short before
        // finishing therefore runs again on the next launch, and the clear below stops it from
        // adding a second copy of each row.
        if (preferences.getBoolean("load", true)) {
            findViewById(R.id.rlLoadFirstMessage).setVisibility(View.VISIBLE);
            realm.beginTransaction();
            realm.clear(ItemRealm.class);
            realm.commitTransaction();
            AsyncTaskLoadMessage loadMessage = new AsyncTaskLoadMessage(this, this);
            loadMessage.execute();
        } else {
            actionLayout = new ActionLayout(this);
            actionClick = new ActionClick(this, actionLayout, realm);
            initSetting();
        }
        number = new ArrayList<>();
        initView();

        rlRate = (RelativeLayout) findViewById(R.id.rlRate);
        // Returning true consumes every touch, so views under the rating overlay cannot be used
        // while it shows.
        rlRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Button btnRate = (Button) findViewById(R.id.btnRate);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnRate.setOnClickListener(this);
    }

    /**
     * Each back or cancel control is sent to onClick, which falls through to onBackPressed for any
     * id other than the two rating buttons.
     */
    private void initView() {
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llTabSettingBackContent);
        llBack.setOnClickListener(this);

        LinearLayout llBackSetting = (LinearLayout) findViewById(R.id.llTabSettingBack);
        llBackSetting.setOnClickListener(this);

        TextIOS tvCancel = (TextIOS) findViewById(R.id.tvTabNewCancel);
        tvCancel.setOnClickListener(this);

        LinearLayout llBackContent = (LinearLayout) findViewById(R.id.llTabContentBack);
        llBackContent.setOnClickListener(this);

        LinearLayout llBackContact = (LinearLayout) findViewById(R.id.llTabContactBack);
        llBackContact.setOnClickListener(this);

        myView = (MyView) findViewById(R.id.myView);
        if (preferences.getBoolean("effect", false)) {
            myView.startView();
            myView.setVisibility(View.VISIBLE);
        } else {
            myView.stopView();
            myView.setVisibility(View.GONE);
        }
    }

    /**
     * From KitKat on, only the default SMS app can write to the SMS provider, so if this package
     * is not the default the system prompt to change it is opened.
     */
    private void checkDefaultApp() {
        final String myPackageName = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                startActivity(intent);
            }
        }
    }

    @Override
    public void loadComplete() {
        // Performs the same setup as the non-first-launch branch of onCreate, then hides the
        // loading overlay and stores load=false so later launches skip the import.
        actionLayout = new ActionLayout(this);
        actionClick = new ActionClick(this, actionLayout, realm);
        initSetting();
        findViewById(R.id.rlLoadFirstMessage).setVisibility(View.GONE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("load", false);
        editor.apply();
    }

    /**
     * "background" holds either a drawable resource id written as a string or a content URI
     * string. A URI fails parseInt and so lands in the catch, which loads the image from
     * MediaStore instead. The default "0" parses to 0 and shows no background. Both paths apply
     * the stored blur radius, 15 by default.
     */
    private void initSetting() {
        new SettingController(this, actionLayout);
        ImageView imBackground = (ImageView) findViewById(R.id.imBackground);
        String uri = preferences.getString("background", "0");
        imBackground.setAlpha(preferences.getFloat("alpha", 0.5f));
        try {
            int id = Integer.parseInt(uri);
            if (id != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                Bitmap bitmapBlur = MyBlur.blurImage(this, bitmap, preferences.getInt("blur", 15));
                if (bitmapBlur != null) {
                    imBackground.setImageBitmap(bitmapBlur);
                }
            }
        } catch (Exception e) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
                Bitmap bitmapBlur = MyBlur.blurImage(this, bitmap, preferences.getInt("blur", 15));
                if (bitmapBlur != null) {
                    imBackground.setImageBitmap(bitmapBlur);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Deletes the row from the SMS or MMS provider, then removes a single matching ItemRealm row.
     */
    public void delMessageWithId(long id, boolean isMms) {
        String uri = (isMms ? "content://mms/" : "content://sms/") + id;
        getContentResolver().delete(Uri.parse(uri), null, null);
        // an SMS and an MMS may have the same id
        RealmResults<ItemRealm> results = realm.where(ItemRealm.class).equalTo("id", id).findAll();
        for (int i = 0; i < results.size(); i++) {
            // An empty typeMMS marks an SMS. For isMms=true this picks the first row with a
            // non-empty typeMMS; for false it picks one with an empty typeMMS.
            if (results.get(i).getTypeMMS().isEmpty() != isMms) {
                realm.beginTransaction();
                results.get(i).removeFromRealm();
                realm.commitTransaction();
                break;
            }
        }
    }

    /**
     * uri may still be null when it reaches ActionClick, for example if no data came back or a
     * sound file was too large.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            boolean flagIsMms = true;
            boolean isImage = true;
            if (requestCode == Constant.SELECT_IMAGE) {
                if (data != null) {
                    uri = data.getData();
                }
            } else if (requestCode == Constant.TAKE_PICTURE) {

                // Uses the URI recorded earlier through setUriCamera, not data from the result
                // intent.
                uri = uriCamera;
            } else if (requestCode == Constant.SELECT_SOUND) {
                isImage = false;
                uri = data.getData();
                // Sound attachments over 300000 bytes are refused with a toast.
                if (getSizeURI(uri) > 300000) {
                    Toast.makeText(this, "Larger file size 300kb", Toast.LENGTH_SHORT).show();
                    uri = null;
                }
            } else if (requestCode == Constant.SELECT_GIF) {
                uri = data.getData();
            } else if (requestCode == Constant.RECORD_SOUND) {
                isImage = false;
                uri = data.getData();
                if (getSizeURI(uri) > 300000) {
                    Toast.makeText(this, "Larger file size 300kb", Toast.LENGTH_SHORT).show();
                    uri = null;

                }
            } else if (requestCode == Constant.SELECT_BACKGROUND) {
                // A background choice is not an attachment. It is saved with change_setting=true
                // and the activity is recreated so initSetting applies it.
                flagIsMms = false;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("background", String.valueOf(data.getData()));
                editor.putBoolean("change_setting", true);
                editor.apply();
            }
            if (flagIsMms) {
                actionClick.activityResult(uri, isImage);
            } else {
                recreate();
            }
        }
    }

    /**
     * Reads the SIZE column of the first row. It returns 0 when the query gives no cursor, so such
     * a file passes the 300000-byte check. The cursor is closed in finally on every path.
     */
    private long getSizeURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.SIZE};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void setStateLayout(int stateLayout) {
        this.stateLayout = stateLayout;
    }

    @Override
    public void onBackPressed() {
        // At home, back shows the rating overlay until the user has chosen to rate; after that it
        // leaves normally.
        if (stateLayout == 0) {
            if (!preferences.getBoolean("rate", false)) {
                rlRate.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            // ActionLayout and ActionClick unwind the current screen first, using the old state
            // value, before it is changed below.
            actionLayout.onBack(stateLayout);
            actionClick.onBack(stateLayout);
            if (stateLayout == 1 || stateLayout == 2 || stateLayout == 4) {
                if (flagRestart) {
                    recreate();
                }
                stateLayout = 0;
            } else if (stateLayout == 3) {
                stateLayout = 2;
            }
            // Example: a state of 6 is not matched above and becomes 4; a state of 3 has already
            // become 2.
            if (stateLayout > 4) {
                stateLayout = 4;
            }

            // Closes the keyboard left open by the message text field.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.edtTabText).getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("activity_run", false);
        editor.apply();
        // actionClick is only created once the first message load has finished
        if (actionClick != null) {
            actionClick.onDestroy();
        }
        // Closed after actionClick.onDestroy has unregistered its receiver, because that receiver
        // writes to this Realm.
        realm.close();
        super.onDestroy();
    }

    public void setUriCamera(Uri uri) {
        this.uriCamera = uri;
    }

    public ArrayList<String> getNumber() {
        return number;
    }

    /**
     * Copies into the existing list rather than replacing it, so every holder of the list from
     * getNumber sees the new recipients.
     */
    public void setNumber(ArrayList<String> number) {
        this.number.clear();
        this.number.addAll(number);
    }

    public void setNumber(String numberClickContent) {
        this.number.clear();
        this.number.add(numberClickContent);
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    /**
     * Later calls cannot turn the flag off; a false argument has no effect once it is true.
     */
    public void setFlagRestart(boolean restart) {
        if (!flagRestart) {
            this.flagRestart = restart;
        }
    }

    public void viewEffect(boolean on) {
        if (on) {
            myView.startView();
            myView.setVisibility(View.VISIBLE);
        } else {
            myView.stopView();
            myView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRate:
                // Storing rate=true stops the overlay from appearing on later back presses at
                // home.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("rate", true);
                editor.apply();
                rateMyApplication();
                rlRate.setVisibility(View.GONE);
                break;
            case R.id.btnCancel:
                // Cancel closes the activity without storing rate, so the prompt appears again
                // next time.
                rlRate.setVisibility(View.GONE);
                finish();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Opens the store listing for this package, and catches the exception thrown when no app can
     * handle the market URI.
     */
    private void rateMyApplication() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
