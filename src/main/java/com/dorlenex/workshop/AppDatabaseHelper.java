package com.dorlenex.workshop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Opens a database that is copied from assets rather than created, and keeps progress when a newer
 * copy replaces it. The schema version passed to the parent and the "db_ver" preference both hold
 * 10, so both must change together.
 */
class AppDatabaseHelper extends SQLiteOpenHelper
{
    private final String databaseName; // Значение для имени базы данных
    private final Context context; // Значение для контекста

    AppDatabaseHelper(Context context)
    {
     
        super(context, context.getString(R.string.database), null, 10);
        this.context = context;
        databaseName = context.getString(R.string.database); // Имя базы данных
    } // AppDatabaseHelper


    /**
     * Проверка на то, что база данных является валидной — в файле обязательно имеется таблица topic
     */
    private boolean hasTopicTable()
    {
            // getReadableDatabase opens or creates the file through the helper, so this check runs
            // on the helper's own database, not on the path given to isDatabaseValid.
            SQLiteDatabase checkDB = getReadableDatabase();
            if (checkDB != null && checkDB.isOpen())
            {
                // В `sqlite_master` хранятся все таблицы, представления, индексы и триггеры
                String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'topic'";
                Cursor cur = checkDB.rawQuery(query, null);

                if (!cur.moveToFirst())
                {
                    // Результата нет
                    cur.close();
                    return false;
                }
                // Количество найденных таблиц topic
                int count = cur.getInt(0);
                cur.close();
                checkDB.close();
                return (count > 0);
            }
        return false;
    } // hasTopicTable


    /**
     * Проверяет, что база данных имеет корректную структуру, а не просто существует в папке
     */
    private boolean isDatabaseValid(String databasePath)
    {
        // A missing file is reported as invalid before any open, because the open would create an
        // empty database.
        File dbFile = new File(databasePath);
        if (!dbFile.exists())
            return false;

        return hasTopicTable();
    } // isDatabaseValid


    /**
     * Копирует базу из assets по заданному пути
     */
    private void copyDatabase(String databasePath) throws IOException
    {
        // Откроем файл базы данных из assets
        InputStream databaseInputStream = context.getAssets().open(databaseName);

        // Откроем выходной файл
        OutputStream databaseOutputStream =  Files.newOutputStream(Paths.get(databasePath));

        // Перенаправление байтов из входного потока в выходной
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream; since the test is > 0, the loop stops on
        // either -1 or 0.
        int length;
        // Воспользуемся методом read для чтения файла в массив buffer
        while ((length = databaseInputStream.read(buffer)) > 0)
        {
            // В цикле пишем вывод в OutputStream
            databaseOutputStream.write(buffer, 0, length);
        } // while

        // Закрываем потоки
        databaseOutputStream.flush();
        databaseOutputStream.close();
        databaseInputStream.close();
    } // copyDatabase
    
    
    private void installDatabase(String databasePath)
    {
        // Подключаемся к базе данных и копируем её из assets
        this.getReadableDatabase();
        try
        {
            copyDatabase(databasePath);
            // The version is stored only after a successful copy, so prepareDatabase does not see
            // an install as done when the copy fails.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("db_ver",10).apply(); // Сохраняем значение текущей версии
        }
        catch (IOException e)
        {
            throw new Error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445");
        }

        // The helper is closed so the next open reads the freshly copied file.
        close();
    } // installDatabase    


    /**
     * Возвращает список заданий по ID урока
     */
    SortedMap<Integer,String> getPracticesByTopic(int topicId)
    {
        SortedMap<Integer,String> practices = new TreeMap<>(); // Создаем пустой список
        String SQL;
        Cursor allrows;
        String separator = context.getString(R.string.separator);// Считываем разделитель для объединения текстовых строк

        SQLiteDatabase db =  this.getReadableDatabase();

        try
        {
            // The ORDER BY has no effect on the result, because the TreeMap reorders the entries
            // by practice_id.
            SQL = "SELECT practice_id, practice_title, practice_type, practice_completed, practice_order FROM practice WHERE topic_id=" + topicId + " ORDER BY practice_order";
            allrows = db.rawQuery(SQL, null);

            if (allrows == null)
            {
                return null;
            }
            while (allrows.moveToNext())
            {
                int practiceId = allrows.getInt(allrows.getColumnIndex("practice_id"));
                String practiceTitle = allrows.getString(allrows.getColumnIndex("practice_title"));
                String practiceType = allrows.getString(allrows.getColumnIndex("practice_type"));
                int practiceCompleted = allrows.getInt(allrows.getColumnIndex("practice_completed"));

                // Each value is "title, type, flag" joined with the separator, for example
                // "Lists|HTML|1" if the separator is "|". TopicActivity splits it back in this
                // order.
                practices.put(practiceId, practiceTitle + separator + practiceType + separator + practiceCompleted);

            }
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }

        allrows.close();
        db.close();
        return practices;

    } // getPracticesByTopic


    /**
     *  Возвращает список названий всех тем с привязанными иконками для адаптера списка
     */
    HashMap getTopics()
    {
        // The value is "title, separator, image name"; keys are topic ids.
        HashMap topics = new LinkedHashMap(); // Созданим пустой список тем, в порядке topic_order

        Cursor allrows;
        String SQL;

        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            SQL = "SELECT topic_id, topic_title, topic_img FROM topic ORDER BY topic_order ASC"; // Запрашиваем колонки topic_id, topic_title, topic_img
            allrows = db.rawQuery(SQL, null);
            if (allrows == null)
            {
                return null;
            }
            while (allrows.moveToNext())
            {
                int topicId = allrows.getInt(allrows.getColumnIndex("topic_id"));
                String topicTitle = allrows.getString(allrows.getColumnIndex("topic_title"));
                String topicImage = allrows.getString(allrows.getColumnIndex("topic_img"));
                topics.put(topicId, topicTitle + context.getString(R.string.separator) + topicImage); // Добавляем тему в виде строки в общий список
            } // while
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 topic."); // Ошибка доступа к базе данных
        }
        allrows.close(); // Обязательно закроем курсор
        db.close(); // Обязательно закроем базу данных
        return topics; // Вернём список из ID и строки с названием и иконкой
    } // getTopics


    /**
     * Возвращает HTML, CSS и JavaScript код
     */
    ArrayList getPractice(int pid)
    {
        ArrayList source = new ArrayList<>(); // Создаем новый массив
        String SQL;
        Cursor allrows;

        String html, css, script;

        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            SQL = "SELECT practice_html, practice_css, practice_script FROM practice WHERE practice_id=" + pid; // Запрашиваем код
            allrows = db.rawQuery(SQL, null);
            if (allrows == null)
            {
                return null;
            }
            // Three entries are added per matching row, in the order html, css, script; with no
            // match the list is empty.
            while (allrows.moveToNext())
            {
                html = allrows.getString(allrows.getColumnIndex("practice_html"));
                css = allrows.getString(allrows.getColumnIndex("practice_css"));
                script = allrows.getString(allrows.getColumnIndex("practice_script"));
                source.add(html);
                source.add(css);
                source.add(script);
            }
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }
        allrows.close();
        db.close();
        return source;
    } // getPractice


    /**
     * Возвращает подсказку к заданию
     */
    String getPracticeHint(int pid)
    {
        String SQL;
        Cursor allrows;
        String hint = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            SQL = "SELECT practice_hint FROM practice WHERE practice_id=" + pid; // Запрашиваем подсказку
            allrows = db.rawQuery(SQL, null);
            if (allrows.moveToFirst())
            {
                String tmp = allrows.getString(allrows.getColumnIndex("practice_hint"));
                if (tmp != null) hint = tmp;
            }
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }
        allrows.close();
        db.close();
        return hint;
    } // getPracticeHint


    /**
     * Возвращает ID следующей практики для заданной
     * @return 0, если это была последняя практика
     */
    int getNextPracticeId(int pid)
    {
        String SQL;
        Cursor allrows = null;
        int out = 0;

        SQLiteDatabase db =  this.getReadableDatabase();
        try
        {
            // The next practice is found by practice_order over the whole table, not only within
            // the topic. Returns 0 when none has a higher order or when pid does not exist.
            SQL = "SELECT practice_id FROM practice WHERE practice_order > (SELECT practice_order FROM practice WHERE practice_id=" + pid + ") ORDER BY practice_order LIMIT 1";
            allrows = db.rawQuery(SQL, null);
            if (allrows.moveToFirst())
                out = allrows.getInt(allrows.getColumnIndex("practice_id"));
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }

        allrows.close();
        db.close();
        return out;
    } // getNextPracticeId


    /**
     * Возвращает название задания по ID
     */
    String getPracticeTitle(int pid)
    {
        Cursor allrows = null;
        String title = "";

        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            String SQL = "SELECT practice_title FROM practice WHERE practice_id =" + pid;
            allrows = db.rawQuery(SQL, null);
            if (allrows.moveToFirst())
            {
                title = allrows.getString(allrows.getColumnIndex("practice_title"));
            }
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }

        allrows.close();
        db.close();
        return title;
    } // getPracticeTitle


    /**
     * Возвращает ID темы, к которой относится практика
     */
    int getTopicIdOfPractice(int pid)
    {
        Cursor allrows = null;
        int topicId = 0; // ID темы

        SQLiteDatabase db =  this.getReadableDatabase();
        try
        {
            String SQL = "SELECT topic_id FROM practice WHERE practice_id=" + pid;
            allrows = db.rawQuery(SQL, null);
            if (allrows.moveToFirst())
                topicId = allrows.getInt(allrows.getColumnIndex("topic_id"));
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }
        allrows.close();
        db.close();
        return topicId;
    } // getTopicIdOfPractice


    /**
     * Возвращает название темы по её ID
     */
    String getTopicTitle(int topicId)
    {
        Cursor allrows = null;
        String topicTitle = "";

        SQLiteDatabase db =  this.getReadableDatabase();
        try
        {
            String SQL = "SELECT topic_title FROM topic WHERE topic_id=" + topicId;
            allrows = db.rawQuery(SQL, null);
            if (allrows.moveToFirst())
                topicTitle = allrows.getString(allrows.getColumnIndex("topic_title"));
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 topic."); // Ошибка доступа к базе данных
        }
        allrows.close();
        db.close();
        
        return topicTitle;
    } // getTopicTitle


    /**
     * Получить тип задания, CSS или HTML
     */
    String getPracticeType(int pid)
    {
        Cursor allrows = null;
        // If no row matches, the type defaults to "CSS".
        String type = "CSS";

        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            String SQL = "SELECT practice_type FROM practice WHERE practice_id =" + pid;
            allrows = db.rawQuery(SQL, null);
            if (allrows.moveToFirst())
                type = allrows.getString(allrows.getColumnIndex("practice_type"));
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice."); // Ошибка доступа к базе данных
        }

        allrows.close();
        db.close();

        return type;
    } // getPracticeType


    // ---------------------------<--- ОБНОВЛЕНИЕ БАЗЫ ДАННЫХ — с сохранением хода прохождения тем/заданий --->--------------------------


    /**
     * Метод вызывается при создании базы данных
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Оставлено пустым: база данных копируется из assets
    } // onCreate



    /**
     * При понижении версии сохраняется старая версия базы данных
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Setting the version back to the old value keeps the existing file instead of failing
        // when an older build opens it.
        db.setVersion(oldVersion);
    } // onDowngrade


    /**
     * Отключает журнал упреждающей записи (WAL)
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        // WAL is turned off so that all data stays in the main file, which is the file that gets
        // copied over and deleted.
        db.disableWriteAheadLogging();
    } // onOpen


    /**
     * Метод вызывается при обновлении базы данных
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Оставлено пустым: обновление выполняется заменой файла базы данных
    } // onUpgrade


    /**
     * Копирует текущий ход выполнения из старой базы данных в новую
     */
    void migrateDatabase(String databasePath)
    {
        // Steps must run in this order: read progress from the old file, delete it, copy the new
        // one from assets, then write the progress back.
        String SQL;
        Cursor allrows;
        ArrayList<Integer> practiceIdList = new ArrayList<>();
        ArrayList<Integer> completedList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            SQL = "SELECT practice_id, practice_completed FROM practice";
            allrows = db.rawQuery(SQL, null);
            while (allrows.moveToNext())
            {
                int practiceId = allrows.getInt(allrows.getColumnIndex("practice_id"));
                int practiceCompleted = allrows.getInt(allrows.getColumnIndex("practice_completed"));
                practiceIdList.add(practiceId);
                completedList.add(practiceCompleted);
            }
        }
        catch (Exception e)
        {
            throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice.");
        }
        allrows.close();

        context.deleteDatabase(databasePath);
        installDatabase(databasePath);

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i=0;i<practiceIdList.size();i++)
        {
            values.put("practice_completed",completedList.get(i));
            try
            {
                // Ids that are missing from the new database update no rows; practices that are
                // new keep the value from assets.
                db.update("practice", values,"practice_id=" + practiceIdList.get(i),null);
            }
            catch (Exception e)
            {
                throw new Error("\u041d\u0435 \u043c\u043e\u0433\u0443 \u0437\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u0432 \u0442\u0430\u0431\u043b\u0438\u0446\u0443 practice.");
            }
        }

        db.close();
    } // migrateDatabase


    /**
     * Отмечает задание как 'выполнено'
     */
    void markPracticeCompleted(int pid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("practice_completed",1);
        db.update("practice", values, "practice_id="+pid,null);
        db.close();
    } // markPracticeCompleted


    /**
     * Проверяет файл базы данных на целостность и обновляет его при необходимости
     */
    void prepareDatabase(String databasePath)
    {
        if (isDatabaseValid(databasePath))
        {
            // База данных уже установлена. Проверим версию и проведём миграцию данных, если необходимо
            int dbVersion = 10;

            // Версия установленной базы данных
            int oldVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("db_ver",1);

            // Migration happens only when the stored version is below 10; a missing preference
            // reads as 1, so an existing install with no stored version is migrated.
            if (dbVersion > oldVersion) {
                // Заменяем базу данных с сохранением прогресса
                migrateDatabase(databasePath);
            }
        }
        else
        {
            // База данных не установлена. Копирую из Assets
            installDatabase(databasePath);
        }
    } // prepareDatabase
}
