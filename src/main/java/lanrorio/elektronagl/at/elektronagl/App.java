package lanrorio.elektronagl.at.elektronagl;

import android.app.Application;

/**
 * Die Klasse initialisiert die App
 */


public class App extends Application {

    //Methode, die aufgerufen wird, wenn die Anwendung gestartet wurde

    @Override
    public void onCreate() {
        // Leaves startup to the platform; the app adds nothing of its own here.
        super.onCreate();
    }

}
