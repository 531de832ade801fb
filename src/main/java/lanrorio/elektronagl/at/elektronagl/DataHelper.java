package lanrorio.elektronagl.at.elektronagl;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Diese Klasse kopiert die Datenbank, die hier mit dem Namen timeRecording.sqlite3 zu finden ist, und kann auf die Datenbank zugreifen
 */

public class DataHelper extends SQLiteOpenHelper {

	//Variablen deklarieren
	private static String DB_PATH = "/data/data/lanrorio.elektronagl.at.elektronagl/databases/";
	private static String DB_NAME = "timeRecording.sqlite3";
	private final Context myContext;
	SQLiteDatabase mDb;

	//Erzeugen der Klasse
	public DataHelper(Context context) {

		// Version 1 with empty onCreate and onUpgrade means the schema comes only from the copied
		// asset file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	//Kopiere die SQLite auf das Geraet

	public void createDataBase() throws IOException{
		//Pruefe, ob die Datenbank existiert. Wenn nicht, kopiere sie.
			boolean dbExist = checkDataBase();
		if(!dbExist){
			// Creating an empty database first makes the databases folder exist. It is closed
			// before the asset file is copied over it.
			mDb = this.getWritableDatabase(); //Erzeuge eine leere Datenbank
			if (mDb.isOpen()) mDb.close();
			try {
				copyDataBase();
			} catch (IOException e) {
				// Copy failures surface as an Error, not as the declared IOException.
				throw new Error("Error copying database");
			}
		}
	}

	//Pruefe, ob die Datenbank bereits exsitiert

	public boolean checkDataBase(){
		File file = myContext.getDatabasePath(DB_NAME);
		return file.exists();
	}

	//Kopiert die Datenbank vom local assets Ordner zum local app data Ordner
	private void copyDataBase() throws IOException{
		//Zugriff auf Datenbank
		InputStream input =  myContext.getAssets().open(DB_NAME);
		//Datenbank Pfad auf android
		String outFileName = myContext.getDatabasePath(DB_NAME).getPath();

		OutputStream output = new FileOutputStream(outFileName);

		//Kopiere die Datenbank
		byte[] buff = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the copy.
		while ((length = input.read(buff)) > 0) {
			output.write(buff, 0,length);
		}

		//Ressourcen schliessen
		output.flush();
		output.close();
		input.close();
	}

	//Gibt die Datenbank zurueck
	public SQLiteDatabase getmDb() {
		return mDb;
	}

	public void openDataBase() throws SQLException{
		mDb = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	//Schliesst die unterliegende Datenbank
	@Override
	public synchronized void close() {
		// Closes the connection opened by openDataBase as well as the helper's own.
		if(mDb != null) mDb.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
