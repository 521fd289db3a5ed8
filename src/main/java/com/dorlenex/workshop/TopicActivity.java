/*
 * Shows one topic's practices: onCreate reads the topic id and title from the starting intent,
 * sets up the toolbar, then loadPractices fetches the practices from AppDatabaseHelper. Each
 * practice string is split into title, type and completed flag, kept in lists parallel to the
 * practice ids, and shown by PracticeAdapter. Tapping a row opens PracticeActivity and closes this
 * screen, while going back restarts MainActivity in a cleared task.
 */
package com.dorlenex.workshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.SortedMap;

public class TopicActivity extends AppCompatActivity
{
    private int topicId;
    AppDatabaseHelper dbHelper;


    private void loadPractices()
    {
        dbHelper = new AppDatabaseHelper(this); // Создаем экземпляр класса для работы с базой данных

        ListView listPractice = findViewById(R.id.listPractice);

        // Keys are practice ids; each value joins title, type and completed flag with the
        // separator, so "Grid", "CSS" and 1 split back into dataAr [Grid, CSS, 1].
        SortedMap<Integer,String> practices = dbHelper.getPracticesByTopic(topicId); // Получаем список ID практик
        // The TreeMap keeps keys in ascending practice_id order rather than the query's
        // practice_order, and the loop walks that same order, so index i in every list is the same
        // practice.
        ArrayList<Integer> practiceIdList = new ArrayList<>(practices.keySet());

        ArrayList<String> practicesTitleList = new ArrayList<>();
        ArrayList<String> practicesTypeList = new ArrayList<>();
        ArrayList<Integer> practicesCompletedList = new ArrayList<>();

        for (int practiceId:practices.keySet())
        {
            String data = practices.get(practiceId); // Получаем данные практики
            if (data != null)
            {
                // String.split treats the separator as a regular expression, and dataAr[2] must
                // parse as an integer.
                String[] dataAr = data.split(getString(R.string.separator));
                practicesTitleList.add(dataAr[0]);
                practicesTypeList.add(dataAr[1]);
                practicesCompletedList.add(Integer.parseInt(dataAr[2]));                
            }

        }
        
        PracticeAdapter practiceAdapter = new PracticeAdapter(this, practicesTypeList, practicesTitleList, practicesCompletedList);
        listPractice.setAdapter(practiceAdapter);       
        
        // The clicked position indexes practiceIdList and the title and type lists directly.
        listPractice.setOnItemClickListener((parent, view, position, id) -> openPractice(practiceIdList, practicesTitleList, practicesTypeList, parent, view, position, id));

    } // loadPractices


    private void openPractice(ArrayList<Integer> practiceIdList, ArrayList<String> practicesTitleList, ArrayList<String> practicesTypeList, AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, PracticeActivity.class); // Cоздаем интент
        intent.putExtra("pid",practiceIdList.get(position)); // Положим ID практики в интент - Его получит PracticeActivity
        intent.putExtra("title",practicesTitleList.get(position)); // Положим название практики в интент
        intent.putExtra("type",practicesTypeList.get(position)); // Положим тип практики в интент
        // Finishing first removes this screen from the back stack, so leaving the practice does
        // not return here.
        this.finish();
        startActivity(intent);
    } // openPractice
    

    private void goBack(View view)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Перезапускаем главную страницу приложения
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        // NEW_TASK together with CLEAR_TASK discards the current task, so MainActivity starts as
        // its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // Запускаем главную страницу в новой задаче, очищая стек
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        Intent intent = getIntent();
        // Without an "id" extra the topic id defaults to 1.
        topicId = intent.getIntExtra("id",1);
        String title  = intent.getStringExtra("title");
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar); // Устанавливаем тулбар
        if (getSupportActionBar()!= null)
        {
            // Настраиваем панель действий
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title); // Устанавливаем заголовок темы
        }
        // The toolbar's up arrow takes the same path as the system back button.
        toolbar.setNavigationOnClickListener(this::goBack); // Обрабатываем щелчок на кнопке возврата

        loadPractices();

    } // onCreate
} // TopicActivity
