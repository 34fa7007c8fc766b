/*
 * Drives the conversation-list screen: it pages thread summaries in from
 * AsyncTackLoadFirstMessage, shows them through AdapterMessageHome, and handles search, swipe and
 * bulk delete, opening a thread, and new or sent messages. arrBuffer holds every thread loaded so
 * far, while arrThreadId is the list the adapter shows, either a copy of arrBuffer or the search
 * matches; deletes and updates are applied to both lists by thread id. Paging runs through load(),
 * which asks for the next 20 threads only after the previous page has arrived, and stops once
 * loadEnd() has been called.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterMessageHome;
import com.zalrarex.applemessenger.pro.customlistview.SwipeGestureListener;
import com.zalrarex.applemessenger.pro.item.GetNewSms;
import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;
import com.zalrarex.applemessenger.pro.read.DelMessage;
import com.zalrarex.applemessenger.pro.read.LoadFirstMessage;
import com.zalrarex.applemessenger.pro.read.ReadAllThreadIdMessage;
import com.zalrarex.applemessenger.pro.read.mesage.AsyncTackLoadFirstMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class HomeController implements View.OnClickListener,AdapterView.OnItemClickListener,LoadFirstMessage,LoadMoreFistMessage
{
    private MainActivity activity;
    private Context context;
    private ClickItem clickItem;
    /**
     * arrThreadId backs the adapter and is what the user sees; arrBuffer is the unfiltered set
     * used to restore or re-filter it; arrLoad only carries a freshly loaded page onto the UI
     * thread in loadComplete.
     */
    private ArrayList<ItemThreadMessage> arrThreadId,arrBuffer,arrLoad;
    private AdapterMessageHome adapterMessage;
    /**
     * flagLoadMore is true while no page request is in flight; flagLoadEnd stays true once the
     * loader reports it has nothing more.
     */
    private boolean flagLoadMore,flagLoadEnd;
    private AsyncTackLoadFirstMessage firstMessage;
    private ActionLayout actionLayout;
    private RelativeLayout rlDel;
    private TextView tvEdit;
    /**
     * Thread id of the conversation last opened from the list, used by updateListView to find the
     * row to refresh.
     */
    private long threadContent;

    public HomeController(Context context, ActionLayout actionLayout , ClickItem clickItem)
    {
        // The context must be the MainActivity, since views are looked up on it and loadComplete
        // posts to its UI thread.
        activity = (MainActivity) context;
        this.context = context;
        this.clickItem = clickItem;
        this.actionLayout = actionLayout;

        arrThreadId = new ArrayList<>();
        arrBuffer = new ArrayList<>();
        arrLoad = new ArrayList<>();

        firstMessage = new AsyncTackLoadFirstMessage(context, this);
        // The first page request uses the arguments 0 and 20; later pages in load() continue from
        // arrBuffer.size().
        firstMessage.execute(0, 20);

        initView();
    }

    private void initView()
    {
        ImageView imNewSms = (ImageView) activity.findViewById(R.id.imTabNewSms);
        imNewSms.setOnClickListener(this);

        ImageView imSetting = (ImageView) activity.findViewById(R.id.imTabSetting);
        imSetting.setOnClickListener(this);

        SwipeMenuListView lvMessage = (SwipeMenuListView) activity.findViewById(R.id.lvFragmentHome);
        /** add header lv*/
        View viewHeader = LayoutInflater.from(context).inflate(R.layout.header_view, null);
        // The header holds the search box, so list positions are one ahead of indexes in
        // arrThreadId, which is why onItemClick subtracts one.
        lvMessage.addHeaderView(viewHeader);

        adapterMessage = new AdapterMessageHome(context, R.layout.item_fragment_home_listview, arrThreadId);
        lvMessage.setAdapter(adapterMessage);
        lvMessage.setOnItemClickListener(this);

        /** swipe menu listview*/
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(context.getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x39,
                        0x35)));
                // set item width
                openItem.setWidth((int) context.getResources().getDimension(R.dimen.height_tab));
                // set item title
                openItem.setTitle("Delete");
                // set item title fontsize
                openItem.setTitleSize(13);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        lvMessage.setMenuCreator(creator);
        lvMessage.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                switch (index)
                {
                    case 0:
                        // Deletes one swiped thread: it is dropped from the shown list and from
                        // its first match by id in arrBuffer, so a later search can't bring it
                        // back, then DelMessage removes it in the background.
                        long threadId = arrThreadId.get(position).getThreadId();

                        ArrayList<Long> arrDel = new ArrayList<>();
                        arrDel.add(threadId);

                        for (int i=0;i<arrBuffer.size();i++)
                        {
                            if (arrBuffer.get(i).getThreadId() == threadId)
                            {
                                arrBuffer.remove(i);
                                break;
                            }
                        }

                        arrThreadId.remove(position);
                        adapterMessage.notifyDataSetChanged();

                        DelMessage delMessage = new DelMessage(context);
                        delMessage.execute(arrDel);

                        break;
                }
                return false;
            }
        });


        /** touch, scroll listview*/
        SwipeGestureListener swipeGestureListener = new SwipeGestureListener(context,lvMessage,this);
        // The same listener handles touch and scroll, and is handed this controller, which
        // implements load() for paging.
        lvMessage.setOnTouchListener(swipeGestureListener);
        lvMessage.setOnScrollListener(swipeGestureListener);

        /** event search*/
        EditText edtSearch = (EditText) viewHeader.findViewById(R.id.edtFragmentHomeSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Lowercases with the default locale and rebuilds arrThreadId from arrBuffer on
                // each change: an empty query restores every loaded thread, otherwise a thread
                // stays if its number, name or body contains the query, e.g. "ann" matches a name
                // "Anna".
                String charText = s.toString();
                charText = charText.toLowerCase(Locale.getDefault());
                arrThreadId.clear();
                if (charText.length() == 0)
                {
                    arrThreadId.addAll(arrBuffer);
                }
                else
                {
                    for (ItemThreadMessage item : arrBuffer)
                    {
                        if (item.getNumber().toLowerCase(Locale.getDefault()).contains(charText) || item.getName().toLowerCase(Locale.getDefault()).contains(charText) || item.getBody().toLowerCase(Locale.getDefault()).contains(charText))
                        {
                            arrThreadId.add(item);
                        }
                    }
                }

                adapterMessage.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvEdit = (TextView) activity.findViewById(R.id.tvTabEdit);
        tvEdit.setOnClickListener(this);
        rlDel = (RelativeLayout) activity.findViewById(R.id.rlHomeCancel);

        TextView tvDel = (TextView) activity.findViewById(R.id.tvHomeDel);
        tvDel.setOnClickListener(this);
        TextView tvAll = (TextView) activity.findViewById(R.id.tvHomeAll);
        tvAll.setOnClickListener(this);

    }

    @Override
    public void loadComplete(ArrayList<ItemThreadMessage> arr)
    {
        // The loader may end a page with a null entry; it is removed before the page is stored.
        if (arr.get(arr.size()-1) == null)
        {
            arr.remove(arr.size()-1);
        }
        arrBuffer.addAll(arr);
        arrLoad.addAll(arr);

        // arrBuffer is filled at once, but the shown list and the adapter change only inside
        // runOnUiThread, with arrLoad carrying the page across and cleared after it is copied.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                arrThreadId.addAll(arrLoad);
                arrLoad.clear();
                adapterMessage.notifyDataSetChanged();
            }
        });

        // Re-arms load() so the next page can be asked for.
        flagLoadMore = true;
    }

    @Override
    public void loadEnd()
    {
        flagLoadEnd = true;
    }

    @Override
    public void load()
    {
        // Starts at most one request at a time: flagLoadMore is cleared here and set again in
        // loadComplete. With 40 threads loaded the call is execute(40, 60).
        if (flagLoadMore && !flagLoadEnd)
        {
            flagLoadMore = false;
            firstMessage = new AsyncTackLoadFirstMessage(context, this);
            firstMessage.execute(arrBuffer.size(), arrBuffer.size()+20);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvHomeDel:
                // Confirms a bulk delete: leaves edit mode, then walks arrThreadId from the end so
                // that removing marked rows doesn't shift rows still to be checked; with rows 1
                // and 3 marked, 3 goes first and 1 keeps its index.
                tvEdit.setText("Edit");
                rlDel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
                rlDel.setVisibility(View.GONE);
                adapterMessage.setFlagDel(false);

                ArrayList<Long> arrDel = new ArrayList<>();

                for (int i=arrThreadId.size()-1;i>=0;i--)
                {
                    if (arrThreadId.get(i).isDel())
                    {
                        arrDel.add(arrThreadId.get(i).getThreadId());
                        arrThreadId.remove(i);
                    }
                }
                adapterMessage.notifyDataSetChanged();

                // Each deleted id removes only its first match in arrBuffer, keeping the two lists
                // in step before DelMessage deletes the threads in the background.
                for (long id:arrDel)
                {
                    for (int i=0;i<arrBuffer.size();i++)
                    {
                        if (arrBuffer.get(i).getThreadId() == id)
                        {
                            arrBuffer.remove(i);
                            break;
                        }
                    }
                }

                DelMessage delMessage = new DelMessage(context);
                delMessage.execute(arrDel);

                break;
            case R.id.tvHomeAll:

                // Marks every shown thread for deletion; threads hidden by the current search are
                // left unmarked.
                for (int i=0;i<arrThreadId.size();i++)
                {
                    arrThreadId.get(i).setIsDel(true);
                }
                adapterMessage.notifyDataSetChanged();

                break;
            case R.id.imTabSetting:
                actionLayout.showLayoutSetting();
                hideKey();
                break;
            case R.id.imTabNewSms:
                actionLayout.showLayoutNewSms();
                clickItem.clickNewSms();
                hideKey();
                break;
            case R.id.tvTabEdit:
                // Toggles delete mode, whose state lives in the adapter's flag; leaving it without
                // deleting clears every mark on the shown threads.
                if (!adapterMessage.isFlagDel())
                {
                    adapterMessage.setFlagDel(true);
                    tvEdit.setText("Cancel");
                    rlDel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));
                    rlDel.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapterMessage.setFlagDel(false);

                    tvEdit.setText("Edit");
                    rlDel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
                    rlDel.setVisibility(View.GONE);

                    for (int i=0;i<arrThreadId.size();i++)
                    {
                        if (arrThreadId.get(i).isDel())
                        {
                            arrThreadId.get(i).setIsDel(false);
                        }
                    }
                }
                break;
        }
    }

    public void updateListView(ItemThreadMessage threadMessage)
    {
        // Refreshes the thread last opened (threadContent) in both lists: its first match in each
        // is replaced at the same index by threadMessage, or just removed when threadMessage is
        // null.
        for (ArrayList<ItemThreadMessage> arr : Arrays.asList(arrBuffer, arrThreadId))
        {
            for (int i=0;i<arr.size();i++)
            {
                if (arr.get(i).getThreadId() == threadContent)
                {
                    arr.remove(i);
                    if (threadMessage != null)
                    {
                        arr.add(i, threadMessage);
                    }
                    break;
                }
            }
        }
        adapterMessage.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the search header; every other position maps to index position - 1.
        if (position == 0)
        {
            return;
        }
        // With the delete bar hidden a tap opens the thread: its id is kept in threadContent for
        // updateListView, the row and its arrBuffer entry are marked read at once, and
        // ReadAllThreadIdMessage marks it read in the background.
        if (rlDel.getVisibility() != View.VISIBLE)
        {
            actionLayout.showLayoutContent();

            threadContent = adapterMessage.getItem(position - 1).getThreadId();
            clickItem.clickItemMessage(adapterMessage.getItem(position - 1).getNumber(), adapterMessage.getItem(position - 1).getUriPhoto(), adapterMessage.getItem(position - 1).getName(), adapterMessage.getItem(position - 1).getThreadId(), true);

            adapterMessage.getItem(position - 1).setRead(1);

            for (ItemThreadMessage message:arrBuffer)
            {
                if (message.getThreadId() == adapterMessage.getItem(position - 1).getThreadId())
                {
                    message.setRead(1);
                    break;
                }
            }

            ReadAllThreadIdMessage readAllThreadIdMessage = new ReadAllThreadIdMessage(context);
            readAllThreadIdMessage.execute(adapterMessage.getItem(position - 1).getThreadId());

            adapterMessage.notifyDataSetChanged();
            hideKey();
        }
        else
        {
            // In delete mode a tap toggles the row's mark instead.
            if (arrThreadId.get(position-1).isDel())
            {
                arrThreadId.get(position-1).setIsDel(false);
            }
            else
            {
                arrThreadId.get(position-1).setIsDel(true);
            }
            adapterMessage.notifyDataSetChanged();
        }

    }

    public void hasMessageSent(GetNewSms message)
    {
        tvEdit.setText("");

        // Only a positive thread id updates the lists; otherwise the adapter is just refreshed.
        long threadId = message.getThreadId();

        if (threadId > 0)
        {
            boolean flag = true;
            // An already shown thread is rebuilt keeping its number, name, photo, attachment flag
            // and mark but taking the new body, date and read state, then moved to the top.
            for (ItemThreadMessage m : arrThreadId)
            {
                if (threadId == m.getThreadId())
                {
                    ItemThreadMessage threadMessage = new ItemThreadMessage(m.getNumber(), message.getBody(), m.getName(), m.getUriPhoto(), message.getDate(), message.getRead(), threadId, m.getHasAttach(),m.isDel());
                    arrThreadId.remove(m);
                    arrThreadId.add(0, threadMessage);
                    flag = false;

                    break;
                }
            }

            if (flag)
            {
                // A thread not shown yet is built from the message alone; hasMms is 1 when the
                // message's MMS type text is non-empty, else 0.
                int hasMms;
                if (message.getTypeMMS().isEmpty())
                {
                    hasMms = 0;
                }
                else {
                    hasMms = 1;
                }
                ItemThreadMessage threadMessage = new ItemThreadMessage(message.getNumber(),message.getBody(),message.getName(),message.getUriPhoto(),message.getDate(),message.getRead(),message.getThreadId(),hasMms,false);
                arrThreadId.add(0, threadMessage);

            }

            // arrBuffer drops its old entry for the thread and takes the new top item, so both
            // lists hold the same object at index 0.
            for (ItemThreadMessage m : arrBuffer)
            {
                if (threadId == m.getThreadId())
                {
                    arrBuffer.remove(m);
                    break;
                }
            }
            arrBuffer.add(0, arrThreadId.get(0));
        }

        adapterMessage.notifyDataSetChanged();
    }

    private void hideKey()
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window gives the token needed to close the keyboard; tvEdit is used
        // here.
        imm.hideSoftInputFromWindow(tvEdit.getWindowToken(), 0);
    }
}
