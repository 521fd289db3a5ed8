/*
 * Fills each row of the practice list from three lists that share one index: titles give the row
 * text, types pick a CSS3 or HTML5 icon, and completed flags tint the check icon. Rows are reused
 * through a ViewHolder kept in the view's tag, so the three findViewById lookups run once per
 * inflated row.
 */
package com.dorlenex.workshop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

class PracticeAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList types;
    private final ArrayList titles;
    private final ArrayList completedFlags;

    PracticeAdapter(Context context, ArrayList types, ArrayList titles, ArrayList completedFlags) {
        // Only titles go to ArrayAdapter, so the row count is titles.size(); types and
        // completedFlags need at least that many entries in the same order.
        super(context, R.layout.item_practice, titles);
        this.context = context;
        this.types = types;
        this.titles = titles;
        this.completedFlags = completedFlags;
    }

    private static class ViewHolder
    {
        ImageView typeIcon;
        TextView titleView;
        ImageView completedIcon;
    } // ViewHolder

    /**
     * Looks up a drawable by resource name in this app's package after lowercasing the name;
     * Resources.getIdentifier returns 0 when no drawable has that name.
     */
    public static int getDrawableId(Context context, String drawableName)
    {
        drawableName = drawableName.toLowerCase(); // перед поиском приводим название к нижнему регистру
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View rootView = convertView;
        ViewHolder viewHolder; // Вспомогательный класс нужен для запоминания компонентов каждой конкретное строки и для оптимизации производительности
        
        // convertView is null only when the list has no row to recycle; then the layout is
        // inflated and its views are cached.
        if (rootView == null)
        {
            rootView = View.inflate(context, R.layout.item_practice, null);
            viewHolder =  new ViewHolder(); // Создаем новый вспомогательный класс
            viewHolder.typeIcon =  rootView.findViewById(R.id.task_type);
            viewHolder.titleView = rootView.findViewById(R.id.list_text);
            viewHolder.completedIcon = rootView.findViewById(R.id.list_completed);

            rootView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) rootView.getTag();



        viewHolder.titleView.setText((CharSequence) titles.get(position)); // Устанавливаем заголовок урока

        // A type other than CSS or HTML sets no icon, so a recycled row keeps the icon it showed
        // last.
        if (((String) types.get(position)).equals("CSS"))
        {
            viewHolder.typeIcon.setImageResource(getDrawableId(context,"ic_css3")); // Устанвлаиваем новую иконку
        }
        else if (((String) types.get(position)).equals("HTML"))
        {
            viewHolder.typeIcon.setImageResource(getDrawableId(context,"ic_html5")); // Устанвлаиваем новую иконку
        }

        // The flag must be an Integer; 1 tints the icon green, and any other value tints it with
        // the background colour.
        if ((int)completedFlags.get(position)==1)
        {
            viewHolder.completedIcon.setColorFilter(ContextCompat.getColor(context, R.color.green));
        } else
        {
            viewHolder.completedIcon.setColorFilter(ContextCompat.getColor(context, R.color.background));
        }


        return rootView;
    }

}
