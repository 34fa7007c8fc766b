/*
 * Fills the sound list with one entry per raw resource, followed by a "Default" entry with id 0.
 * It marks the entry whose id matches the saved "key_id_sound". On a tap it saves that entry's id
 * and moves the chosen mark to it.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterSound;
import com.zalrarex.applemessenger.pro.item.ItemSound;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SoundController implements AdapterView.OnItemClickListener {
    private Context context;
    private MainActivity activity;
    private SharedPreferences preferences;

    private ArrayList<ItemSound> arrSound;
    private AdapterSound adapterSound;

    public SoundController(Context context)
    {
        this.context = context;
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        initView();
    }

    private void initView()
    {
        arrSound = new ArrayList<>();
        // Raw resources are added first, so Default is always the last row.
        arrSound.addAll(listRaw());
        arrSound.add(new ItemSound("Default",0,false,false));
        int idSound = preferences.getInt("key_id_sound",-1);
        // -1 is the default when the key is missing, and then no row is marked. Only the first row
        // with a matching id is marked, so a saved 0 marks Default.
        if(idSound != -1)
        for(ItemSound sound : arrSound)
        {
            if(sound.getId() == idSound)
            {
                sound.setChoose(true);
                break;
            }
        }
        ListView lvSound = (ListView) activity.findViewById(R.id.lvSound);
        adapterSound = new AdapterSound(context,R.layout.item_list_sound,arrSound);
        lvSound.setAdapter(adapterSound);
        lvSound.setOnItemClickListener(this);
        lvSound.setDividerHeight(0);
    }

    private ArrayList<ItemSound> listRaw()
    {
        ArrayList<ItemSound> arrSound = new ArrayList<>();
        // Reflection over the public static int fields of R.raw gives each raw resource's name and
        // id. getInt ignores its object argument because the field is static.
        final Field[] rawFields = R.raw.class.getFields();

        for (Field rawField : rawFields) {
            try
            {
                ItemSound itemSound = new ItemSound(rawField.getName(),rawField.getInt(rawField),false,false);
                arrSound.add(itemSound);
            }catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            }
            return arrSound;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     SharedPreferences.Editor editor =preferences.edit();
        // position indexes arrSound directly because the adapter was built on this same list.
        editor.putInt("key_id_sound",arrSound.get(position).getId());
        editor.apply();
        // Clearing every flag and then setting one leaves exactly one chosen row before the
        // adapter redraws.
        for(ItemSound itemSound : arrSound)itemSound.setChoose(false);
        arrSound.get(position).setChoose(true);
        adapterSound.notifyDataSetChanged();
    }
}
