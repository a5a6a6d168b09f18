/*
 * Reads questions from the bundled SQLite database through SQLiteHelper. open must run before any
 * query, since it prepares the database file and sets DB, which stays null until then. Each query
 * returns every row of table dados, or only those matching one Cat value, and turns each row into
 * a dados object with cursorToDado.
 */
package nc79.version7d.triviabibliasocial;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class dadosDAO {
	
    // Base de dados Android
    private SQLiteDatabase DB;
    private SQLiteHelper dbHelper;
    
    /**
     * The order matters: cursorToDado reads columns by position 0 to 9, so a change here must be
     * made there too.
     */
    private String[] todasColunas = {
    		"_id",
    		"Cat",
    		"Livro",
            "Capitulo",
            "Pergunta",
            "RespA",
            "RespB",
            "RespC",
            "RespCerta",
            "Respondida"
    };

	public dadosDAO(Context context) {
		this.dbHelper = new SQLiteHelper(context);
	}

	/**
	 * An IOException while creating the database becomes an unchecked Error, while an SQLException
	 * from opening it is passed on to the caller.
	 */
	public void open() throws SQLException {
        try {
            this.dbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Impossivel Criar BD!");
        }
        try {
            this.DB = this.dbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
	
	public void close() {
        this.dbHelper.close();
    }
	
	public List<dados> getDadosPorCat(String QUAL) {
		List<dados> D = new ArrayList<dados>();
	    // String.valueOf turns a null QUAL into the text "null", which then matches only a row
	    // whose Cat holds that text.
	    Cursor cursor = DB.query("dados",todasColunas, "Cat=?", new String[] { String.valueOf(QUAL) }, null, null, null);
	    // On an empty result, isAfterLast is already true, so the loop is skipped and an empty
	    // list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	dados d = cursorToDado(cursor);
	    	D.add(d);
	    	cursor.moveToNext();
	    }
	    // Certificar de fechar sempre o cursor
	    cursor.close();
	    return D;
	}
	
	public List<dados> getAllDados() {
		List<dados> D = new ArrayList<dados>();
		Cursor cursor = DB.query("dados",todasColunas, null, null, null, null, null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	        dados d = cursorToDado(cursor);
	        D.add(d);
	        cursor.moveToNext();}
	    // Certificar de fechar sempre o cursor
	    cursor.close();
	    return D;
	}
	
	private dados cursorToDado(Cursor cursor) {
	    dados d = new dados();
	    // The _id column is read as an int and widened to the long id.
	    d.setId(cursor.getInt(0));
	    d.setCat(cursor.getString(1)); //cat perg
	    d.setLivro(cursor.getString(2)); //livro
	    d.setCapitulo(cursor.getString(3)); //cap
	    d.setPergunta(cursor.getString(4)); //perg
	    d.setRespA(cursor.getString(5)); //respA
	    d.setRespB(cursor.getString(6)); //respB
	    d.setRespC(cursor.getString(7)); //respC
	    d.setRespCerta(cursor.getInt(8)); //respCerta
	    d.setRespondida(cursor.getInt(9)); //perg r ou n/r
	    return d;
	}
}
