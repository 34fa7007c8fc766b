/*
 * Shows one conversation thread: the contact's photo and name in the header, and a ListView of its
 * messages. Stored messages are loaded in the background after a delay and arrive through
 * loadSmsMms, while sent and received ones come in one at a time through addMessage. A long press
 * on a row opens a copy/delete popup, placed from the coordinates that the touch listener recorded
 * just before. Dragging on the touch overlay slides every row sideways. onDestroy stops a load
 * that is still pending or running.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterContent;
import com.zalrarex.applemessenger.pro.customlistview.SwipeGestureListener;
import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;
import com.zalrarex.applemessenger.pro.item.Message;
import com.zalrarex.applemessenger.pro.read.LoadAllMessage;
import com.zalrarex.applemessenger.pro.read.mesage.AsyncTackLoadMessageWithThreadId;
import com.zalrarex.applemessenger.pro.textcustom.TextIOS;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

/**
 * view screen content message.
 */
public class ContentController implements View.OnClickListener, LoadAllMessage, View.OnTouchListener,
        AdapterView.OnItemLongClickListener {
    private Context context;
    private MainActivity activity;
    private UpdateLayoutHome updateLayoutHome;
    private ClickItem clickItem;
    /**
     * Backing list shared with adapterContent; every change to it is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<Message> arrMessage;
    private ListView lvContent;
    private AdapterContent adapterContent;
    private String number;
    private String uriPhoto;
    private String name;
    private long threadId;
    //previous abscissa
    private int posX;
    // coordinates to copy text
    private int xLayoutCopy, yLayoutCopy;
    // content text to copy
    private String textCopy;
    private LinearLayout llCopy;
    private ActionLayout actionLayout;
    private AsyncTackLoadMessageWithThreadId withThreadId;
    /**
     * Id of the message picked by the last long press; the delete button uses it.
     */
    private long idDel;
    /**
     * Index in arrMessage of that same message, without the header row.
     */
    private int pos;
    private Handler handler;

    /**
     * The context must be a MainActivity, because the constructor casts it and then looks up the
     * views from the activity.
     */
    public ContentController(Context context, ActionLayout actionLayout, String number, String uriPhoto,
                             String name, long threadId, UpdateLayoutHome updateLayoutHome, ClickItem clickItem) {
        this.context = context;
        activity = (MainActivity) context;
        this.updateLayoutHome = updateLayoutHome;
        this.clickItem = clickItem;
        this.actionLayout = actionLayout;
        this.name = name;
        this.number = number;
        this.uriPhoto = uriPhoto;
        this.threadId = threadId;
        activity.setNumber(number);
        initView();
    }

    private void initView() {
        arrMessage = new ArrayList<>();
        adapterContent = new AdapterContent(context, R.layout.item_list_content, arrMessage);
        handler = new Handler();
        // The load is started through the handler only after the anim_duration_fragment interval,
        // in milliseconds, so onDestroy can cancel it before it starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                withThreadId = new AsyncTackLoadMessageWithThreadId(context, ContentController.this);
                withThreadId.execute(threadId);
            }
        }, context.getResources().getInteger(R.integer.anim_duration_fragment));
        SelectableRoundedImageView imageView = (SelectableRoundedImageView) activity.findViewById(R.id.imTabContent);
        // uriPhoto must not be null; an empty string shows the default contact icon instead of
        // loading an image with Glide.
        if (uriPhoto.isEmpty()) {
            imageView.setImageResource(R.drawable.ic_contact);
        } else {
            Glide.with(context).load(Uri.parse(uriPhoto)).into(imageView);
        }

        TextView tvName = (TextView) activity.findViewById(R.id.tvTabContent);
        // Without a stored name, the phone number is shown as the title.
        if (name.isEmpty()) {
            tvName.setText(number);
        } else {
            tvName.setText(name);
        }

        ImageView imInfo = (ImageView) activity.findViewById(R.id.imTabContentInfo);
        imInfo.setOnClickListener(this);

        lvContent = (ListView) activity.findViewById(R.id.lvContent);
        lvContent.setAdapter(adapterContent);
        // The ListView belongs to the activity, so the header is added only if it is missing; it
        // takes position 0, which shifts every message position by one.
        if (lvContent.getHeaderViewsCount() == 0) {
            View viewHeader = LayoutInflater.from(context).inflate(R.layout.header_list_view_content, null);
            lvContent.addHeaderView(viewHeader);
        }
        lvContent.setDividerHeight(0);

        // One listener handles both the touch and the scroll events of the list.
        SwipeGestureListener swMessage = new SwipeGestureListener(context, lvContent, null);
        lvContent.setOnTouchListener(swMessage);
        lvContent.setOnScrollListener(swMessage);

        lvContent.setAdapter(adapterContent);

        lvContent.setSelection(arrMessage.size() - 1);
        lvContent.setOnItemLongClickListener(this);

        View viewTouch = activity.findViewById(R.id.viewTouchContent);
        viewTouch.setOnTouchListener(this);

        View viewGone = activity.findViewById(R.id.viewGoneLayoutCopyContent);
        viewGone.setOnTouchListener(this);

        llCopy = (LinearLayout) activity.findViewById(R.id.llCopyDelContent);
        TextIOS tvCopy = (TextIOS) activity.findViewById(R.id.tvCopyContent);
        tvCopy.setOnClickListener(this);
        TextIOS tvDel = (TextIOS) activity.findViewById(R.id.tvDelContent);
        tvDel.setOnClickListener(this);
    }

    @Override
    public void loadSmsMms(ArrayList<Message> arrMessage) {
        // The loaded batch is put at index 0, so messages that addMessage appended before the load
        // finished stay at the end.
        this.arrMessage.addAll(0, arrMessage);
        adapterContent.notifyDataSetChanged();
        lvContent.setSelection(arrMessage.size() - 1);
    }

    /**
     * Incoming messages are always appended. An outgoing message in the pending state is appended
     * as a new row, and any later status for it overwrites the status and id of the last row. For
     * example, sending adds a pending row, then the sent report updates that same row in place.
     */
    public void addMessage(Message rowContent) {
        if (rowContent.getType() != Telephony.Sms.MESSAGE_TYPE_INBOX) {
            if (rowContent.getStatus() == Telephony.Sms.STATUS_PENDING) {
                arrMessage.add(rowContent);
            } else {
                arrMessage.get(arrMessage.size() - 1).setStatus(rowContent.getStatus());
                arrMessage.get(arrMessage.size() - 1).setId(rowContent.getId());
            }
        } else {
            arrMessage.add(rowContent);
        }
        adapterContent.notifyDataSetChanged();
        lvContent.setSelection(arrMessage.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deletes the row chosen by the last long press; a non-empty MMS type tells the
            // activity to delete it as MMS.
            case R.id.tvDelContent:
                activity.delMessageWithId(idDel, !arrMessage.get(pos).getTypeMMS().isEmpty());
                llCopy.setVisibility(View.GONE);
                arrMessage.remove(pos);
                adapterContent.notifyDataSetChanged();
                // Removing the only message hands the home screen a null thread and closes this
                // screen.
                if (arrMessage.size() == 0) {
                    updateLayoutHome.update(null);
                    activity.onBackPressed();
                    return;
                }
                // If the deleted row was the last one, the home preview is rebuilt from the new
                // last message. For example, deleting index 4 of 5 leaves 4 rows, pos equals 4,
                // and row 3 becomes the preview.
                if (pos == arrMessage.size()) {
                    int p = arrMessage.size() - 1;
                    ItemThreadMessage message = new ItemThreadMessage(number, arrMessage.get(p).getBody(), name, uriPhoto,
                            arrMessage.get(p).getDate(), 1, threadId, 0, false);
                    updateLayoutHome.update(message);
                }
                break;
            case R.id.tvCopyContent:
                ClipData clip = ClipData.newPlainText("copied", textCopy);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                llCopy.setVisibility(View.GONE);
                break;
            case R.id.imTabContentInfo:
                // Opens the contact info layout and hides the soft keyboard.
                actionLayout.showLayoutContact();
                clickItem.clickItemMessage(number, uriPhoto, name, threadId, false);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        switch (v.getId()) {
            // This overlay consumes its events by returning true, so it receives the full down,
            // move and up sequence.
            case R.id.viewTouchContent:
                flag = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Half the leftward drag distance. For example, down at x 500 and move to
                        // 440 gives an offset of 30. A rightward drag gives a negative value and
                        // is ignored, and the value is applied only while it is at most
                        // text_date_move.
                        int offset = (int) ((posX - event.getRawX()) / 2);
                        if (offset <= context.getResources().getDimension(R.dimen.text_date_move) && offset > 0) {
                            for (Message rowContent : arrMessage) {
                                rowContent.setChangeLayout(offset);
                            }
                            adapterContent.notifyDataSetChanged();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing the finger puts every row back to offset 0.
                        for (Message rowContent : arrMessage) {
                            rowContent.setChangeLayout(0);
                        }
                        adapterContent.notifyDataSetChanged();
                        break;
                }
                break;
            // This branch returns false, so the touch is not consumed. While the popup is hidden
            // it only records where the finger went down; while it is shown, a touch hides it.
            case R.id.viewGoneLayoutCopyContent:
                if (llCopy.getVisibility() == View.VISIBLE) {
                    llCopy.setVisibility(View.GONE);
                } else {
                    xLayoutCopy = (int) event.getX();
                    yLayoutCopy = (int) event.getY();
                }
                break;
        }
        return flag;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row and has no message.
        if (position == 0) {
            return false;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llCopy.getLayoutParams();
        // The popup's top-left corner is moved up and to the left of the touch point by its own
        // width and height. x is limited to between 0 and the screen width minus twice
        // width_layout_copy, while y is only kept at 0 or above. For example, a touch at x 50 with
        // a width of 80 gives -30, which becomes 0.
        int w = (int) (xLayoutCopy - context.getResources().getDimension(R.dimen.width_layout_copy));
        int h = (int) (yLayoutCopy - context.getResources().getDimension(R.dimen.height_layout_copy));
        if (w < 0) {
            w = 0;
        } else if (w > context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.width_layout_copy) * 2) {
            w = (int) (context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimension(R.dimen.width_layout_copy) * 2);
        }
        if (h < 0) {
            h = 0;
        }
        params.setMargins(w, h, 0, 0);
        llCopy.setLayoutParams(params);
        llCopy.setVisibility(View.VISIBLE);
        // Adapter positions count the header, so the message index is position - 1.
        textCopy = adapterContent.getItem(position - 1).getBody();
        idDel = adapterContent.getItem(position - 1).getId();
        pos = position - 1;
        return true;
    }

    public void onDestroy() {
        // Drops the delayed start, so a load that has not begun is never created.
        handler.removeCallbacksAndMessages(null);
        // the loader is only created after the delayed start
        if (withThreadId != null) {
            withThreadId.setFlagCancel(true);
        }
    }
}
