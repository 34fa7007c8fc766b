/*
 * Runs the new-message screen: a recipient field with live contact suggestions and a conversation
 * list below it. Recipients are typed or picked as comma-separated entries; the text after the
 * last comma filters the contacts, which load once in the background into arrBuffer with
 * arrContact as the shown subset. When the user starts typing the message after changing
 * recipients, the entries are turned into phone numbers for MainActivity, and a single recipient
 * with an existing conversation has its messages loaded into arrMessage; addMessage and loadSmsMms
 * then keep that list current.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterContact;
import com.zalrarex.applemessenger.pro.adapter.AdapterContent;
import com.zalrarex.applemessenger.pro.item.ItemContact;
import com.zalrarex.applemessenger.pro.item.Message;
import com.zalrarex.applemessenger.pro.read.LoadAllMessage;
import com.zalrarex.applemessenger.pro.read.mesage.AsyncTackLoadMessageWithThreadId;
import com.zalrarex.applemessenger.pro.read.mesage.ReadContact;
import com.zalrarex.applemessenger.pro.textcustom.EdtIOS;

import java.util.ArrayList;
import java.util.Locale;

public class NewController implements View.OnClickListener,AdapterView.OnItemClickListener,LoadAllMessage
{

    private  AdapterContent adapterContent;
    private MainActivity activity;
    private Context context;
    private ListView lvContact,lvBody;
    private ArrayList<ItemContact> arrContact,arrBuffer;
    private ArrayList<Message> arrMessage;
    private  AdapterContact adapterContact;
    private EdtIOS edtContact;
    /**
     * Set whenever the recipient text changes, so the recipient parsing in the message field's
     * watcher runs once per change rather than on every keystroke of the message.
     */
    private boolean flagNumberChange;

    public NewController(Context context)
    {
        this.context = context;
        activity = (MainActivity) context;

        arrContact = new ArrayList<>();
        arrBuffer = new ArrayList<>();
        arrMessage = new ArrayList<>();

        initView();
    }

    private void initView()
    {
        edtContact = (EdtIOS) activity.findViewById(R.id.edtTabNewContact);
        // Cleared before the watcher is attached, because the watcher uses lvBody and lvContact,
        // which are only assigned further down.
        edtContact.setText("");
        edtContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing a recipient swaps the conversation list out for the contact suggestions.
                if (lvBody.getVisibility() == View.VISIBLE)
                {
                    lvBody.setVisibility(View.GONE);
                }
                if (lvContact.getVisibility() == View.GONE)
                {
                    lvContact.setVisibility(View.VISIBLE);
                }

                // The leading comma means lastIndexOf never returns -1, so the substring after it
                // is the entry being typed: "Ann,Bo" becomes ",Ann,Bo" and filters on "Bo".
                String text = "," + s.toString();
                if (text.lastIndexOf(",") < text.length())
                {
                    filter(text.substring(text.lastIndexOf(",") + 1));
                }

                flagNumberChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtContact.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // Leaving the field closes the last entry with a comma unless it already ends
                    // with one, which the recipient parsing relies on to find each entry's end.
                    String s = edtContact.getText().toString();
                    if (s.lastIndexOf(",") != s.length()-1)
                    {
                        s += ",";
                        edtContact.setText(s);
                    }
                }
            }
        });

        EdtIOS edtIOS = (EdtIOS) activity.findViewById(R.id.edtTabText);
        edtIOS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (lvContact.getVisibility() == View.VISIBLE)
                {
                    lvContact.setVisibility(View.GONE);
                }
                if (lvBody.getVisibility() == View.GONE)
                {
                    lvBody.setVisibility(View.VISIBLE);
                }

                // Splits the recipients at commas, up to 100 entries. An entry of digits,
                // optionally after a leading +, is kept as a number; any other entry is looked up
                // as a contact name, adding the number of every contact whose name equals it. For
                // "Ann,+123," the first pass takes "Ann" from the contacts, then add becomes
                // "+123,", whose single comma ends the loop after "+123" is kept.
                if (flagNumberChange)
                {
                    flagNumberChange = false;
                    ArrayList<String> arrNumber = new ArrayList<>();
                    String add =  edtContact.getText().toString();
                    if (!add.isEmpty())
                    {
                        for (int i=0;i<100;i++)
                        {
                            String number = add.substring(0,add.indexOf(","));
                            if (!number.isEmpty() && ((number.substring(0,1).equals("+") && TextUtils.isDigitsOnly(number.substring(1))) || TextUtils.isDigitsOnly(number)))
                            {
                                arrNumber.add(number);
                            }
                            else
                            {
                                for (ItemContact contact:arrContact)
                                {
                                    if (number.equals(contact.getName()))
                                    {
                                        arrNumber.add(contact.getNumber());
                                    }
                                }
                            }
                            if (add.lastIndexOf(",") == add.indexOf(","))
                            {
                                break;
                            }
                            add = add.substring(add.indexOf(",")+1);
                        }

                        // The numbers go to MainActivity and the shown conversation is emptied
                        // before any existing thread is looked up.
                        activity.setNumber(arrNumber);
                        arrMessage.clear();
                        adapterContent.notifyDataSetChanged();

                        // Only a single recipient is matched to an existing conversation: the
                        // mms-sms conversations table is searched for the thread whose recipient
                        // ids equal the canonical address id of that number, and the _id of the
                        // first row is used.
                        if (arrNumber.size() == 1)
                        {
                            ContentResolver cr = context.getContentResolver();
                            Cursor pCur = cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), new String[]{"_id"}, "recipient_ids = (SELECT _id FROM canonical_addresses WHERE address = ?)", new String[]{arrNumber.get(0)}, null);

                            long thread_id = 0;
                            if (pCur != null) {
                                if (pCur.getCount() != 0) {
                                    pCur.moveToNext();
                                    thread_id = pCur.getLong(pCur.getColumnIndex("_id"));
                                }
                                pCur.close();
                            }

                            // A found thread has its messages loaded through loadSmsMms and its id
                            // handed to MainActivity; otherwise, as with several recipients, the
                            // thread id is set to -1.
                            if (thread_id != 0)
                            {
                                AsyncTackLoadMessageWithThreadId withThreadId = new AsyncTackLoadMessageWithThreadId(context, NewController.this);
                                withThreadId.execute(thread_id);

                                activity.setThreadId(thread_id);
                            }
                            else
                            {
                                activity.setThreadId(-1);
                            }
                        }
                        else
                        {
                            activity.setThreadId(-1);
                        }

                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView imAdd  = (ImageView) activity.findViewById(R.id.imTabNewContact);
        imAdd.setOnClickListener(this);

        lvContact = (ListView) activity.findViewById(R.id.listViewContact);
        lvContact.setVisibility(View.GONE);
        lvBody = (ListView) activity.findViewById(R.id.listViewMessage);

        lvContact.setOnItemClickListener(this);

        // Headers are added only when the contact list has none, so the same activity lists never
        // get a second header; each list's position 0 is then its header.
        if (lvContact.getHeaderViewsCount() == 0)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.header_list_view_new,null);
            lvContact.addHeaderView(view);
            lvBody.addHeaderView(LayoutInflater.from(context).inflate(R.layout.header_list_view_new,null));
        }

        adapterContact = new AdapterContact(context,R.layout.item_contact,arrContact);

        // onPostExecute runs on the UI thread, fills both contact lists and only then attaches the
        // adapter, so suggestions appear once the contacts have loaded.
        AsyncTackLoadReadContact readContact = new AsyncTackLoadReadContact(context){
            @Override
            protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
                super.onPostExecute(itemContacts);
                arrBuffer.addAll(itemContacts);
                arrContact.addAll(itemContacts);
                lvContact.setAdapter(adapterContact);
            }
        };
        readContact.execute();

        adapterContent = new AdapterContent(context,R.layout.item_list_content,arrMessage);
        lvBody.setAdapter(adapterContent);
        lvBody.setDividerHeight(0);

    }

    public void addMessage(Message message)
    {
        // Received messages are appended. A sent message is appended while pending; a later report
        // for a sent message writes its status and id onto the last item in the list.
        if (message.getType() != Telephony.Sms.MESSAGE_TYPE_INBOX)
        {
            if (message.getStatus() == Telephony.Sms.STATUS_PENDING)
            {
                arrMessage.add(message);
            }
            else
            {
                arrMessage.get(arrMessage.size()-1).setStatus(message.getStatus());
                arrMessage.get(arrMessage.size()-1).setId(message.getId());
            }
        }
        else
        {
            arrMessage.add(message);
        }

        adapterContent.notifyDataSetChanged();
        lvBody.setSelection(arrMessage.size() -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Shows the full contact list again, dropping any filter, and hides the conversation.
            case R.id.imTabNewContact:
                arrContact.clear();
                arrContact.addAll(arrBuffer);
                adapterContact.notifyDataSetChanged();

                lvBody.setVisibility(View.GONE);
                lvContact.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void filter(String text)
    {
        // Same matching as the home search: lowercase with the default locale, empty text shows
        // every contact, otherwise the number or name must contain the text.
        String charText = text.toLowerCase(Locale.getDefault());
        arrContact.clear();
        if (charText.length() == 0)
        {
            arrContact.addAll(arrBuffer);
        }
        else
        {
            for (ItemContact contact : arrBuffer)
            {
                if (contact.getNumber().toLowerCase(Locale.getDefault()).contains(charText) || contact.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    arrContact.add(contact);
                }
            }
        }

        adapterContact.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Position 0 is the header. The chosen contact's name replaces the entry after the last
      // comma: "Ann,Bo" becomes "Ann,Bob,". With no comma, or one only at index 0, the whole text
      // becomes "Bob,". Setting the text fires the watcher with an empty last entry, which brings
      // back the full contact list.
      if (position > 0)
      {
          String name = edtContact.getText().toString();

          if (name.lastIndexOf(",") > 0)
          {
              name = name.substring(0,name.lastIndexOf(",")) + "," + arrContact.get(position-1).getName() + ",";

              edtContact.setText(name);
              edtContact.setSelection(edtContact.length());
          }
          else
          {
              edtContact.setText(arrContact.get(position-1).getName() + ",");
              edtContact.setSelection(edtContact.length());
          }
      }
    }

    @Override
    public void loadSmsMms(ArrayList<Message> arrMessage)
    {
        // Loaded thread messages go in front of any already shown, and the list scrolls toward the
        // end.
        this.arrMessage.addAll(0,arrMessage);
        adapterContent.notifyDataSetChanged();
        lvBody.setSelection(this.arrMessage.size() -1);
    }

    /**
     * Reads the contacts through ReadContact in the background; the result is handled by the
     * subclass built in initView.
     */
    class AsyncTackLoadReadContact extends AsyncTask<Void,Void,ArrayList<ItemContact>>
    {
        private Context context;

        public AsyncTackLoadReadContact(Context context)
        {
            this.context = context;
        }


        @Override
        protected ArrayList<ItemContact> doInBackground(Void... params)
        {
            return  new ReadContact(context).getContact();
        }
    }
}
