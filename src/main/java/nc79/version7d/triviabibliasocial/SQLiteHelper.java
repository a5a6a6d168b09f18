package nc79.version7d.triviabibliasocial;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the question database TriviaBibliaSocial.db. It ships in the assets and is copied on first
 * use to the app's databases folder, where ActivityOpcoes also writes new questions.
 */
public class SQLiteHelper {

	private static final String DB_NAME = "TriviaBibliaSocial.db";

	private Context context;
	private SQLiteDatabase DB;

	public SQLiteHelper(Context context) {
		this.context = context;
	}

	private File dbFile() {
		return new File(context.getApplicationInfo().dataDir + "/databases/" + DB_NAME);
	}

	// Copia a BD dos assets se ainda nao existir
	public void createDataBase() throws IOException {
		File file = dbFile();
		if (file.exists()) return;
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		out.close();
		in.close();
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		DB = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return DB;
	}

	public void close() {
		if (DB != null) DB.close();
	}
}
