package com.dorlenex.workshop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Страница практических заданий
public class PracticeActivity extends AppCompatActivity {
    // Вспомогательный класс для работы с SQLite
    AppDatabaseHelper dbHelper;

    // идентификатор определенного задания
    public int practiceId;
    // Количество заголовков
    public int tabCount = 3;
    // Настройки в приложении
    private SharedPreferences prefs;
    /**
     * Number of next-task choices since the last ad. It is stored in prefs under "counterAd" so it
     * survives restarts.
     */
    private int adCounter;
    /**
     * Ads and the counter are used only while the "ads" preference is false.
     */
    private boolean adsEnabled = false;

    // Поле для предзагруженной рекламы
    private InterstitialAd interstitialAd = null;
    // Загрузчик рекламы
    private InterstitialAdLoader interstitialLoader = null;

    // Выбор следующего задания
    private void onNextTaskChosen(int taskId, String title, String type, DialogInterface dialogInterface, int i) {
        // Opens the next task as a new activity instance on top of this one.
        Intent intent = new Intent(PracticeActivity.this, PracticeActivity.class);
        // передаем необходимые данные
        intent.putExtra("pid", taskId);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
        if (!adsEnabled) {
            if (interstitialLoader != null) {
                // Checked before the increment. Starting from 0, the first ad comes on the fourth
                // choice; after that the counter restarts at 1, so ads come every third choice.
                if (adCounter >= 3) {
                    showInterstitialAd();
                    // Reset even when no ad has loaded yet and nothing is shown.
                    adCounter = 0;
                }
            }
            // Still counts when the loader is null, so the counter keeps growing without an ad
            // being shown.
            adCounter += 1;
            prefs.edit().putInt("counterAd", adCounter).apply();
        }
    }

    // Отмена диалогового окна
    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    // Закрыть диалоговое окно подсказки
    private static void dismissHintDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    // По нажатию возврата
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    // Подготовка загрузки рекламы
    private void loadInterstitialAd() {
        if (interstitialLoader != null) {
            final String adUnitId = getResources().getString(R.string.YandexInterstitialAd);
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(adUnitId).build();
            // The result arrives in the load listener set in onCreate, which stores the ad in
            // interstitialAd.
            interstitialLoader.loadAd(adRequestConfiguration);
        }
    }

    // Отображение результата
    private void showPreview() {
        // данные о стилях из формы
        String cssContent = "";
        EditText css = findViewById(R.id.CSS);
        if (css != null)
            cssContent = css.getText().toString();
        // данные о контенте из формы
        String htmlContent = "";
        EditText html = findViewById(R.id.HTML);
        if (html != null)
            htmlContent = html.getText().toString();
        // проверяем наличие в содержимом элементов html
        int isDocType = htmlContent.toLowerCase().indexOf("<!doctype");
        int isDocHtml = htmlContent.toLowerCase().indexOf("<html");
        // если нет, дополняем основную разметку
        if (isDocType == -1 && isDocHtml == -1) {
            htmlContent = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
                    "<title>Example</title><style>" +
                    cssContent + "</style></head><body>" +
                    htmlContent + "</body></html>";
        }
        // обновляем данные в элементе WebView
        WebView w = findViewById(R.id.browser);
        if (w != null) {
            w.getSettings().setDomStorageEnabled(true);
            w.getSettings().setAllowFileAccess(true);
            w.getSettings().setAllowContentAccess(true);
            w.getSettings().setAllowFileAccessFromFileURLs(false);
            w.getSettings().setAllowUniversalAccessFromFileURLs(false);
            w.loadDataWithBaseURL("file:///android_asset/www/", htmlContent,
                    "text/html", "utf-8", null);
            // для ссылок
            w.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // http and https links are handed to an external app; returning true stops the
                    // WebView from loading them itself.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Context context = view.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                    // Any other scheme, such as asset file links, loads inside the WebView.
                    return false;
                }
            });
        }
    }

    // отображение загруженной рекламы
    private void showInterstitialAd() {
        // Does nothing if no ad has finished loading yet.
        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                    // Реклама показана
                }

                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    // Ошибка при показе
                }

                @Override
                public void onAdDismissed() {
                    // Закрытие рекламы, далее
                    if (interstitialAd != null) {
                        // Clears the listener and the reference so each loaded ad is shown only
                        // once, then a new one is loaded for the next time.
                        interstitialAd.setAdEventListener(null);
                        interstitialAd = null;
                    }
                    loadInterstitialAd();
                }

                @Override
                public void onAdClicked() {
                    // Переход происходит по клику
                }

                @Override
                public void onAdImpression(ImpressionData impressionData) {
                    // реклама показана
                }
            });
            // показать рекламу на странице
            interstitialAd.show(this);
        }
    }

    // Диалог об успешности выполнения задания
    void onTaskCompleted() {
        AlertDialog.Builder successDialog;
        // подготовка диалогового окна
        successDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // заголовок диалога
        successDialog.setTitle(R.string.congratulation);
        // определение возможности закрытия диалога
        successDialog.setCancelable(true);
        // макет отображаемого сообщения внутри диалога
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_success, null);
        // установка макета
        successDialog.setView(dialogView);
        // определение идентификатора следующего задания
        dbHelper = new AppDatabaseHelper(this);
        // сообщаем что задание выполнено
        dbHelper.markPracticeCompleted(practiceId);
        // определяем следующее задание
        int nextId = dbHelper.getNextPracticeId(practiceId);
        // если нашли в списке непройденных следующее задание
        if (nextId > 0) {
            // данные прочитаны из БД
            String title = dbHelper.getPracticeTitle(nextId);
            String type = dbHelper.getPracticeType(nextId);
            // устанавливаем переход к следующему заданию
            successDialog.setPositiveButton(R.string.nextTask, (dialogInterface, i) -> onNextTaskChosen(nextId, title, type, dialogInterface, i));
        }
        // устанавливаем параметры для отмены
        successDialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> cancelDialog(dialogInterface, i));
        // показываем диалог
        successDialog.show();
    }

    // текст подсказки по заданию
    public void showHint(int id) {
        // определяем данные для подсказки из БД
        dbHelper = new AppDatabaseHelper(this);
        String hint = dbHelper.getPracticeHint(id);
        // настраиваем параметры для диалога
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint)
                .setMessage(hint)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dismissHintDialog(dialogInterface, i))
                .show();
    }

    // проверка наличия подсказки для заданий
    public boolean hasHint(int id) {
        // проверяем есть ли подсказка
        dbHelper = new AppDatabaseHelper(this);
        String hint = dbHelper.getPracticeHint(id);
        // An empty string means the task has no hint.
        return !hint.equals("");
    }

    // проверка наличия следующего задния
    public boolean hasNext() {
        dbHelper = new AppDatabaseHelper(this);
        int nextId = dbHelper.getNextPracticeId(practiceId);
        // Here any non-zero id counts as a next task, while the other callers require a positive
        // id.
        return nextId != 0;
    }

    // вызов следующего зания
    public void openNext() {
        dbHelper = new AppDatabaseHelper(this);
        int nextId = dbHelper.getNextPracticeId(practiceId);
        // если нашли непройденное следующее задание
        if (nextId > 0) {
            // данные прочитаны из БД
            String title = dbHelper.getPracticeTitle(nextId);
            String type = dbHelper.getPracticeType(nextId);
            // вызываем задание
            Intent intent = new Intent(PracticeActivity.this, PracticeActivity.class);
            intent.putExtra("pid", nextId);
            intent.putExtra("title", title);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    // проверка регулярных выражений
    public boolean checkAssertion(String text, String regex) {
        // убираем из выражения пробелы
        regex = regex.replace(" ", "");
        // определяем строку для регулярного выражения
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        // find() accepts a match anywhere in the text, not only the whole text.
        return matcher.find();
    }

    // Обрабатываем нажатие на кнопку возврат
    @Override
    public void onBackPressed() {
        // возвращаемся к предыдущей активности
        super.onBackPressed();
        Intent intent = new Intent(PracticeActivity.this, TopicActivity.class);
        // передаем необходимые данные
        dbHelper = new AppDatabaseHelper(this);
        // The practice id received as "pid" is mapped to its parent topic here.
        int id = dbHelper.getTopicIdOfPractice(practiceId);
        String title = dbHelper.getTopicTitle(id);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // стандартная разметка
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        // при открытой клавиатуре окно сдвигается, чтобы поле ввода было видно
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // разметка заголовка
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // читаем переданные данные
        Intent intent = getIntent();
        // Defaults to 1 when the intent has no "pid" extra.
        practiceId = intent.getIntExtra("pid", 1);
        String title = intent.getStringExtra("title");
        String type = intent.getStringExtra("type");
        // Установка названия в заголовке
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        // обработчики нажатий
        toolbar.setNavigationOnClickListener(
                view -> onNavigationClick(view));
        // разметка заголовков
        TabLayout tabs = findViewById(R.id.tabs);
        // добавляем вкладки в зависимости от типа задания
        if (type.equals("CSS")) { // доступно для CSS3
            tabs.addTab(tabs.newTab().setText(R.string.tab_css));
        } else if (type.equals("HTML")) { // доступно для HTML5
            // An HTML task has only the HTML and output tabs, so the count must be 2 to match the
            // pager.
            tabCount = 2;
        }
        // доступно для HTML5 и CSS3
        tabs.addTab(tabs.newTab().setText(R.string.tab_html));
        tabs.addTab(tabs.newTab().setText(R.string.tab_output));
        // содержимое таба
        final ViewPager2 viewPager = findViewById(R.id.pager);
        // создаем необходимое количество табов
        viewPager.setOffscreenPageLimit(tabCount);
        SlidePagerAdapter pagerAdapter =
                new SlidePagerAdapter(getSupportFragmentManager(), getLifecycle(), tabCount);
        viewPager.setAdapter(pagerAdapter);
        // прописываем обработчики событий вкладки
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            // клик по заголовку
            public void onTabSelected(TabLayout.Tab tab) { viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            // ничего не делаем
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            // ничего не делаем
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // при переключении табов
            public void onPageSelected(int position) {
                // переключаем заголовок
                tabs.selectTab(tabs.getTabAt(position));
                // последний таб - просмотр результата
                if (position == tabCount - 1) showPreview();
            }
        });
        // обработка рекламы
        interstitialLoader = new InterstitialAdLoader(this);
        interstitialLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                // Stored for showInterstitialAd; until this runs, the ad reference is null and
                // nothing is shown.
                PracticeActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {}
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsEnabled = prefs.getBoolean("ads", false);
        // The ad is loaded and the saved counter is read only when the "ads" preference is false,
        // matching the check in onNextTaskChosen.
        if (!adsEnabled) {
            loadInterstitialAd();
            adCounter = prefs.getInt("counterAd", 0);
        }
    }
}
