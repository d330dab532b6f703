package app.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The maker's other apps, read from the asset apps.txt: one "name~packageName" a line, '#' starts
 * a comment.
 */
public class AppListAdapter extends BaseAdapter {

    private static final String TAG = "AppListAdapter";

    private final Context context;
    private final ArrayList<AppItem> apps = new ArrayList<AppItem>();

    public AppListAdapter(Context context) {
        this.context = context;
    }

    public void load() {
        apps.clear();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("apps.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                String[] parts = line.split("~");
                if (line.startsWith("#") || parts.length < 2)
                    continue;
                AppItem item = new AppItem();
                item.name = parts[0].trim();
                item.packageName = parts[1].trim();
                apps.add(item);
            }
            reader.close();
        } catch (Exception e) {
            Log.d(TAG, "load() " + e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return convertView;
    }
}
