package com.dorlenex.workshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Страница заставка
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    // Вспомогательный класс для работы с SQLite
    AppDatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // подготавливаем БД при запуске
        String DB_NAME = getString(R.string.database); // название БД
        dbHelper = new AppDatabaseHelper(this);
        // Placed under dataDir/databases, where Android keeps app SQLite databases, and prepared
        // before MainActivity reads topics from it.
        String output = getApplicationInfo().dataDir + "/databases/" + DB_NAME;
        dbHelper.prepareDatabase(output);
        // переключаем на основное активити и закрываем эту
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finished so Back from the main screen does not return to the splash.
        finish();
    }
}
