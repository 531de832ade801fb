package lanrorio.elektronagl.at.elektronagl;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Diese Klasse laedt die Datei, die der Mitarbeiter geschickt hat, auf den Server hoch
 */

public class HTTPSUpload implements Callback<HTTPSResponse> {

    //Variablen deklarieren

    private Context context;
    private Report currentReport;
    private Runnable reloadAfterSending;
    /**
     * The system property upload.url can override the base URL. Retrofit requires it to end with a
     * slash.
     */
    private String uploadURL = System.getProperty("upload.url", "https://upload.example/");

    //Erzeugen der Klasse
    HTTPSUpload(Context context){

        this.context = context;
    }

    //Erstellt eine Post Anfrage mit dem File und der Response
    public void sendPost(File file, Report currentReport, Runnable reloadAfterSending){

        // Kept in fields because onResponse runs later and needs the report and the reload
        // callback.
        this.currentReport = currentReport;
        this.reloadAfterSending = reloadAfterSending;

        // The auth part is the MD5 hex string of the report fields, sent as plain text.
        RequestBody request = RequestBody.create(MediaType.parse("text/plain"), currentReport.toHash());

        // The form field name and the file name are both the report's fileName.
        MultipartBody.Part multiPartFile = MultipartBody.Part.createFormData(currentReport.fileName, currentReport.fileName, RequestBody.create(MediaType.get("application/json"), file));

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        RetrofitUpload retrofit = new Retrofit.Builder()
                .baseUrl(uploadURL)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) //Antwort im Main-Thread
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(RetrofitUpload.class);

        Call<HTTPSResponse> fileUpload = retrofit.uploadFile(request, multiPartFile);
        fileUpload.enqueue(this);
    }

    //Method, die aufgerufen wird, wenn der Server antwortet und gibt einen positiven- oder negativen Antwortsatz abhaengig von der Response, die der Server geliefert hat
    @Override
    public void onResponse(Call<HTTPSResponse> call, Response<HTTPSResponse> response) {
        HTTPSResponse validResponse = response.body();

        if(validResponse != null){

            // Any status other than exactly Error counts as success.
            if (validResponse.getStatus().equals("Error")){

                showAlert("Der Bericht konnte nicht hochgeladen werden: " + validResponse.getMessage());
            }
            else{


                showAlert("Der Bericht wurde hochgeladen.");

                // year and calendarWeek must be integer strings. The key is built as in
                // SQLAlreadySentCommunicator, so the week then shows as sent.
                Calendar calendarLogic = Calendar.getInstance();
                calendarLogic.set(Calendar.YEAR, Integer.valueOf(currentReport.year));
                calendarLogic.set(Calendar.WEEK_OF_YEAR, Integer.valueOf(currentReport.calendarWeek));
                new SQLAlreadySentCommunicator().setWeekFileSentTrue(context, calendarLogic);

                reloadAfterSending.run();
            }
        }
        else {
            showAlert("Der Bericht konnte nicht hochgeladen werden.");
        }
    }

    //Method, die aufgerufen wird, wenn ein Feheler beim Upload entstanden ist

    @Override
    public void onFailure(Call<HTTPSResponse> call, Throwable t) {
        // Network errors and unreadable responses end here with the same message as an empty body.
        showAlert("Der Bericht konnte nicht hochgeladen werden.");
    }

    //Methode, die ein neues Fenster oeffnet, welches die Meldung anzeigt

    private void showAlert(String message){


        // context must be an Activity that is still shown, because a dialog needs a window.
        new AlertDialog.Builder(context)
                .setTitle("Info")
                .setMessage(message)
                .show();
    }
}
