/*
 * Runs the main menu: it restores saved progress from the default SharedPreferences into Globais
 * and prepares, in a background task, one shuffled list of question indexes per category in
 * Globais.pergCat0 to pergCat4. If the saved NumPergT is still the default "0,0,0,0,0",
 * BuscarNPergAsTask counts each category's questions in the database, builds fresh shuffled lists
 * and saves them. Otherwise BuscaDadosAsTask rebuilds the lists from the saved strings. Both tasks
 * keep Globais.varIniciais true while they run, and the category screen's loader waits on that
 * flag.
 */
package nc79.version7d.triviabibliasocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class ActivityMenu extends Activity implements View.OnClickListener {

	/**
	 * Static handle to the most recently created menu instance.
	 */
	public static Activity MENU;
	
	/**
	 * Context kept for the inner tasks, which need it for SharedPreferences and the DAO.
	 */
	Context contexto;
	
	private Intent i;
	
	private SoundPool soundPool;
	/**
	 * Gate for play calls; onClick resets it from Globais.Som on every click, so a change made on
	 * the options screen takes effect on return.
	 */
	boolean loaded = false;
	private int soundID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.contexto = this;
		MENU = this;
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // evita que o aparelho entre em modo stand by	
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // remove o notification bar
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //travar no modo portrait
		
		setContentView(R.layout.menu); // carrega o arquivo xml para a tela – layout do menu

		// Troca a fonte
		Typeface myTypeface = Typeface.createFromAsset(getAssets(),"fonts/JotiOne-Regular.ttf");
		Button bt1 = (Button) findViewById(R.id.bt1);
		bt1.setTypeface(myTypeface);
		Button bt2 = (Button) findViewById(R.id.bt2);
		bt2.setTypeface(myTypeface);
		Button bt3 = ( Button ) findViewById( R.id.bt3 );
		bt3.setTypeface(myTypeface);
		Button bt4 = ( Button ) findViewById( R.id.bt4 );
		bt4.setTypeface(myTypeface);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Load the sounds
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {			
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if(Globais.Som) loaded = true;				
			}
		});

		soundID = soundPool.load(this, R.raw.botoes, 1);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each value holds five comma-separated integers, one per category, e.g. "30,25,20,20,15";
		// a missing key falls back to all zeros.
		String savedStringPE = prefs.getString("PergErradas","0,0,0,0,0");
		String savedStringPC = prefs.getString("PergCerta","0,0,0,0,0");
		String savedStringNPT = prefs.getString("NumPergT","0,0,0,0,0");
		
		// All-zero totals mean no category counts were ever saved, so the lists must be built from
		// the database.
		if(!savedStringNPT.equals("0,0,0,0,0")) {
			StringTokenizer stPE = new StringTokenizer(savedStringPE,",");
			StringTokenizer stPC = new StringTokenizer(savedStringPC,",");
			StringTokenizer stNPT = new StringTokenizer(savedStringNPT,",");
			// Reads one token per category from each string, so each string must hold at least
			// five tokens or nextToken throws.
			for(int i=0; i<Globais.NumPergT.length; i++)	{
				Globais.PergErradas[i] = Integer.parseInt(stPE.nextToken());
				Globais.PergCerta[i] = Integer.parseInt(stPC.nextToken());
				Globais.NumPergT[i] = Integer.parseInt(stNPT.nextToken());
			}
			new BuscaDadosAsTask().execute();
		}else{
			//ainda não se jogou ou houve limpeza de dados
			new BuscarNPergAsTask().execute();
		}
		
		// Player fields are null when they were never saved; the sound switch defaults to on.
		Globais.CodTop = prefs.getString("CodTop", null);
		Globais.Nome = prefs.getString("Nome", null);
		Globais.Igreja = prefs.getString("Igreja", null);	
		Globais.Som = prefs.getBoolean("SOM", true);
		
	}

	public void onClick (View v){

		if (Globais.Som) {
			loaded = true;
		}else{
			loaded = false;
		}
		
		switch(v.getId()){

		case R.id.bt1: // ação do botão começar
			if (loaded) soundPool.play(soundID, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityCategorias.class);
			startActivity(i);													
			break;

		case R.id.bt2: // ação do botão Opções
			if (loaded) soundPool.play(soundID, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityOpcoes.class); //Abre uma nova activity
			startActivity(i);	
			break;

		case R.id.bt3: // ação para exibir o TOP				
			if (loaded) soundPool.play(soundID, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityTOP.class);
			startActivity(i);			
			break;

		case R.id.bt4: //ação para fechar o app	
			finish();	
			// Killing the process after finish also drops the static Globais state, so the next
			// launch reloads everything from preferences.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;					

		}

	}
	
	/**
	 * Returns the indexes 0 to Q-1 in random order, e.g. Q = 4 may give [2, 0, 3, 1]; Q = 0 gives
	 * an empty list.
	 */
	public ArrayList<Integer> geraRandom(int Q) {		
		ArrayList<Integer> nperg = new ArrayList<Integer>();
		for (int i=0; i<Q; i++) nperg.add(i);
		Collections.shuffle(nperg);
		return nperg;
	}

	/**
	 * Rebuilds each category's question-order list from its saved string and reshuffles it on
	 * every start.
	 */
	public class BuscaDadosAsTask extends AsyncTask<Void, Integer, Integer> {
		
		public void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(Void... params) {			
			// Held true for the whole rebuild so PrepBDAsTask waits, with BD_Pronta cleared as
			// well.
			Globais.varIniciais = true;
			Globais.BD_Pronta = false;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
			String savedString0 = prefs.getString("pergCat0","");
			ArrayList<Integer> pergCat0 = new ArrayList<Integer>();
			StringTokenizer st0 = new StringTokenizer(savedString0,",");
			// Reads as many indexes as total minus correct: with NumPergT[0] = 30 and PergCerta[0]
			// = 5, the first 25 saved indexes are read and any beyond are ignored.
			for (int i=0; i<Globais.NumPergT[0]-Globais.PergCerta[0]; i++) {			
				pergCat0.add(Integer.parseInt(st0.nextToken()));
			}			
			// The kept subset is reshuffled, so its order differs from the saved string.
			Collections.shuffle(pergCat0);
			Globais.pergCat0 = pergCat0;
			
			String savedString1 = prefs.getString("pergCat1","");
			ArrayList<Integer> pergCat1 = new ArrayList<Integer>();
			StringTokenizer st1 = new StringTokenizer(savedString1,",");
			for (int i=0; i<Globais.NumPergT[1]-Globais.PergCerta[1]; i++) {			
				pergCat1.add(Integer.parseInt(st1.nextToken()));
			}			
			Collections.shuffle(pergCat1);
			Globais.pergCat1 = pergCat1;
			
			String savedString2 = prefs.getString("pergCat2","");
			ArrayList<Integer> pergCat2 = new ArrayList<Integer>();
			StringTokenizer st2 = new StringTokenizer(savedString2,",");
			for (int i=0; i<Globais.NumPergT[2]-Globais.PergCerta[2]; i++) {			
				pergCat2.add(Integer.parseInt(st2.nextToken()));
			}			
			Collections.shuffle(pergCat2);
			Globais.pergCat2 = pergCat2;

			String savedString3 = prefs.getString("pergCat3","");
			ArrayList<Integer> pergCat3 = new ArrayList<Integer>();
			StringTokenizer st3 = new StringTokenizer(savedString3,",");
			for (int i=0; i<Globais.NumPergT[3]-Globais.PergCerta[3]; i++) {			
				pergCat3.add(Integer.parseInt(st3.nextToken()));
			}			
			Collections.shuffle(pergCat3);
			Globais.pergCat3 = pergCat3;

			String savedString4 = prefs.getString("pergCat4","");
			ArrayList<Integer> pergCat4 = new ArrayList<Integer>();
			StringTokenizer st4 = new StringTokenizer(savedString4,",");
			for (int i=0; i<Globais.NumPergT[4]-Globais.PergCerta[4]; i++) {			
				pergCat4.add(Integer.parseInt(st4.nextToken()));
			}			
			Collections.shuffle(pergCat4);
			Globais.pergCat4 = pergCat4;						
			
			Globais.varIniciais = false;
			
			return null;
		}
		
		protected void onPostExecute(Integer resultado) {
			
		}
		
	}
	
	/**
	 * First-run setup that counts each category's rows, creates shuffled index lists and saves
	 * both counts and lists.
	 */
	public class BuscarNPergAsTask extends AsyncTask<Void, Integer, Integer> {
		
		String Qual;
		private dadosDAO BD;
		
		public void onPreExecute() {
			// The DAO is created in onPreExecute, which runs on the UI thread before
			// doInBackground.
			BD = new dadosDAO(contexto);
		}

		@Override
		protected Integer doInBackground(Void... params) {			
			Globais.varIniciais = true;
			Globais.BD_Pronta = false;
			BD.open();
			Qual = Globais.Catp[0];
			// valBD is reused to get each count; after the last query it holds category 4's rows.
			Globais.valBD = BD.getDadosPorCat(Qual);
			Globais.NumPergT[0] = Globais.valBD.size();
			Qual = Globais.Catp[1];
			Globais.valBD = BD.getDadosPorCat(Qual);
			Globais.NumPergT[1] = Globais.valBD.size();
			Qual = Globais.Catp[2];
			Globais.valBD = BD.getDadosPorCat(Qual);
			Globais.NumPergT[2] = Globais.valBD.size();
			Qual = Globais.Catp[3];
			Globais.valBD = BD.getDadosPorCat(Qual);
			Globais.NumPergT[3] = Globais.valBD.size();
			Qual = Globais.Catp[4];
			Globais.valBD = BD.getDadosPorCat(Qual);
			Globais.NumPergT[4] = Globais.valBD.size();
			BD.close();
			// Marked ready right after the last query, before the lists are built and saved.
			Globais.BD_Pronta = true;
			
			Globais.pergCat0 = geraRandom(Globais.NumPergT[0]);
			Globais.pergCat1 = geraRandom(Globais.NumPergT[1]);
			Globais.pergCat2 = geraRandom(Globais.NumPergT[2]);
			Globais.pergCat3 = geraRandom(Globais.NumPergT[3]);
			Globais.pergCat4 = geraRandom(Globais.NumPergT[4]);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
			SharedPreferences.Editor editor = prefs.edit();
			
			StringBuilder strNPT = new StringBuilder();
			// Each value gets a trailing comma, e.g. "30,25,20,20,15,"; StringTokenizer skips the
			// empty last piece when the string is read back.
			for (int i=0; i<Globais.NumPergT.length; i++) strNPT.append(Globais.NumPergT[i]+",");		
			editor.putString("NumPergT", strNPT.toString());
			// Once NumPergT is stored, later starts restore from the saved lists and do not query
			// the database, so it is committed together with the lists below.
			
			StringBuilder strPgCat = new StringBuilder();
			// Saves the full shuffled order, e.g. "3,0,2,1,", which BuscaDadosAsTask later cuts
			// down by the correct count.
			for (int i=0; i<Globais.pergCat0.size(); i++) strPgCat.append(Globais.pergCat0.get(i).toString()+",");		
			editor.putString("pergCat0", strPgCat.toString());
			StringBuilder strPgCat1 = new StringBuilder();
			for (int i=0; i<Globais.pergCat1.size(); i++) strPgCat1.append(Globais.pergCat1.get(i).toString()+",");		
			editor.putString("pergCat1", strPgCat1.toString());
			StringBuilder strPgCat2 = new StringBuilder();
			for (int i=0; i<Globais.pergCat2.size(); i++) strPgCat2.append(Globais.pergCat2.get(i).toString()+",");		
			editor.putString("pergCat2", strPgCat2.toString());
			StringBuilder strPgCat3 = new StringBuilder();
			for (int i=0; i<Globais.pergCat3.size(); i++) strPgCat3.append(Globais.pergCat3.get(i).toString()+",");		
			editor.putString("pergCat3", strPgCat3.toString());
			StringBuilder strPgCat4 = new StringBuilder();
			for (int i=0; i<Globais.pergCat4.size(); i++) strPgCat4.append(Globais.pergCat4.get(i).toString()+",");		
			editor.putString("pergCat4", strPgCat4.toString());
			// commit blocks this background thread until the values are written.
			editor.commit();
			// Cleared last, so PrepBDAsTask goes ahead only once the counts, the lists and the
			// saved preferences are all in place.
			Globais.varIniciais = false;		
			
			return null;
		}
		
		protected void onPostExecute(Integer resultado) {
			
		}
		
	}

}
