/*
 * Builds the home screen: it sets up the toolbar and the navigation drawer, then reads topics
 * through AppDatabaseHelper and lays them out as tiles, two per row, inside topicContainer.
 * Tapping a tile starts TopicActivity for that topic. The field currentRow is shared between
 * onCreate and addTopicItem: onCreate creates each row and addTopicItem appends to whichever row
 * is current, so a row must exist before any tile is added. Drawer items send feedback mail, share
 * a store link, open store or site pages, and then close the drawer.
 */
package com.dorlenex.workshop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Основная страница
public class MainActivity extends AppCompatActivity
                          implements NavigationView.OnNavigationItemSelectedListener {
        // Вспомогательный класс для работы с SQLite
        AppDatabaseHelper dbHelper;
        // Контейнер тем
        LinearLayout topicContainer;
        // Текущий ряд тем
        LinearLayout currentRow;

        // добавляет заплатку в разметку
        private void addTopicItem(int id, String icon, String title) {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The tile is inflated without a parent, so it stays unattached until it is
                // appended to currentRow below.
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_content_main, null);

                // добавляем значок темы
                ImageView i = layout.findViewById(R.id.content_icon);
                // The icon name is the part of the database value after the separator.
                // getIconResId turns it into a drawable id in this package.
                i.setImageResource(getIconResId(this, icon));
                // добавляем название темы
                TextView t = layout.findViewById(R.id.content_title);
                // The bottom padding of 8 is in raw pixels, not dp, so its visual size varies with
                // screen density.
                t.setPadding(0, 0, 0, 8);
                t.setText(title);
                // добавляем кликабельность
                layout.setOnClickListener(view -> openTopic(id, title, view));

                // This throws a NullPointerException if currentRow has not yet been created by the
                // loop in onCreate.
                currentRow.addView(layout);
        }

        // возвращает id ресурса иконки по имени
        public static int getIconResId(Context context, String name) {
            // The name is lowercased because the lookup is by exact name, so "Html" and "html"
            // resolve to the same drawable. getIdentifier returns 0 when no drawable has that
            // name, and a null name throws here.
            name = name.toLowerCase();
            return context.getResources()
                    .getIdentifier(name, "drawable", context.getPackageName());
        }

        // запускает новое активити по нажатию на заплатку
        private void openTopic(int id, String title, View view) {
            // параметры для запуска
            Intent intent = new Intent(this, TopicActivity.class);
            // PracticeActivity.onBackPressed uses the same "id" and "title" keys when it returns
            // to TopicActivity.
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            startActivity(intent);
        }

        // меню навигации
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Обработка нажатий на пункты меню
            if (item.getItemId() == R.id.nav_feedback) {
                // формируем письмо
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The subject is sent both as a mailto query and as EXTRA_SUBJECT, so mail apps
                // that read either one get the same "app name-feedback" text.
                intent.setData(Uri.parse("mailto:" + getString(R.string.mail) +
                        "?subject=" + getString(R.string.app_name) +
                        "-" + getString(R.string.menu_feedback)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "-" +
                        getString(R.string.menu_feedback));
                // открываем почтовое приложение
                startActivity(intent);
            } else if (item.getItemId() == R.id.nav_share) {
                // формируем сообщение
                Intent sharedIntent = new Intent(Intent.ACTION_SEND);
                sharedIntent.setType("text/plain");
                // The shared text is the web store link for this app's own package.
                sharedIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + getPackageName());
                // отображаем сформированный через выбор приложения
                Intent chooserIntent = Intent.createChooser(sharedIntent, getString(R.string.share_title));
                startActivity(chooserIntent);
            } else if (item.getItemId() == R.id.nav_rate) {
                String appPackageName = getPackageName();
                // The market scheme opens a store app if one is installed. If no activity handles
                // it, startActivity throws ActivityNotFoundException and the catch opens the same
                // page over https.
                try {
                    // пытаемя запустить через маркет
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // не получилось, пытаемся открыть в веб-версии
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
            } else if (item.getItemId() == R.id.nav_app) {
                // The same store-app-first, web-fallback order is used for the developer page.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://developer?id=codeshop.example"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // не получилось, пытаемся открыть в веб-версии
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=codeshop.example"));
                    startActivity(intent);
                }
            } else if (item.getItemId() == R.id.nav_site) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://codeshop.example"));
                startActivity(intent);
            }
            // The drawer is closed for every item, including ids that match no branch. Returning
            // true marks the item as handled.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // закрываем меню
            drawer.closeDrawer(Gravity.START);
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // стандартная разметка
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Установка названия в заголовке
            if(getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.app_name);
            }
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.nav_view);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            // syncState is called after the listener is registered so the toolbar icon matches the
            // drawer's current open or closed state.
            toggle.syncState();
            // обработчик нажатий на пункты меню
            navigationView.setNavigationItemSelectedListener(this);

            // контейнер для тем
            topicContainer = findViewById(R.id.listTopic);
            // помощник чтения БД
            dbHelper = new AppDatabaseHelper(this);
            // читаем ключи и значения тем в коллекцию
            Map<Integer, String> collection = dbHelper.getTopics();
            // Keys and values are copied from the same map, so index i pairs a topic id with its
            // title and icon. This holds only if keySet() and values() iterate in the same order.
            List<Integer> keys = new ArrayList<Integer>(collection.keySet());
            List<String> titles = new ArrayList<String>();
            List<String> icons = new ArrayList<String>();
            for (String str : collection.values()) {
                // Each value must look like "title<separator>icon"; split treats the separator as
                // a regular expression. A value without the separator leaves split[1] out of range
                // and throws.
                String[] split = str.split(getString(R.string.separator));
                titles.add(split[0]);
                icons.add(split[1]);
            }
            int itemCount = keys.size();
            // Перебираем темы, формируем разметку
            for(int i = 0; i < itemCount; i += 2) {
                currentRow = new LinearLayout(this);
                // Параметры макета для LinearLayout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                currentRow.setLayoutParams(params);
                currentRow.setGravity(4);
                addTopicItem(keys.get(i), icons.get(i), titles.get(i));
                // For an odd count, the last row gets only one tile; without this guard, i + 1
                // would index past the end of the lists.
                if (i < itemCount - 1) {
                    addTopicItem(keys.get(i + 1), icons.get(i + 1), titles.get(i + 1));
                }
                // The row is added to the container after its tiles, once it is complete.
                topicContainer.addView(currentRow);
            }
        }
}
