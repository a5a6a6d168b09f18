/*
 * Shows how far the player has got in each of five categories. A category button stores the choice
 * in Globais.Categoria, starts a background load of that category's questions and opens
 * ActivityJogar straight away. The progress figures come from the shared Globais.PergCerta and
 * Globais.NumPergT arrays, which the menu screen fills. The load task waits until
 * Globais.varIniciais and Globais.cancelado are both false. It then puts the category's rows in
 * Globais.valBD and sets Globais.BD_Pronta, so the game screen can tell when its data has arrived.
 */
package nc79.version7d.triviabibliasocial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActivityCategorias extends Activity implements View.OnClickListener {

	private Intent i;
	/**
	 * Data access object that PrepBDAsTask opens and closes around its single query.
	 */
	private dadosDAO BD;

	private SoundPool soundPool;
	/**
	 * Set true by the load listener only when Globais.Som is on at that moment; while it is false,
	 * every play call below is skipped.
	 */
	boolean loaded = false;
	private int soundIDA, soundIDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BD = new dadosDAO(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // evita que o aparelho entre em modo stand by	
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // remove o notification bar
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //travar no modo portrait
		
		setContentView(R.layout.menu_cat); // carrega o arquivo xml para a tela – layout do menu

		//trabalhando percentuais
		final TextView PercA = (TextView)findViewById(R.id.TextA);
		final TextView PercB = (TextView)findViewById(R.id.TextB);
		final TextView PercC = (TextView)findViewById(R.id.TextC);
		final TextView PercD = (TextView)findViewById(R.id.TextD);
		final TextView PercE = (TextView)findViewById(R.id.TextE);
		final ProgressBar ProgBar1 = (ProgressBar)findViewById(R.id.pBar1);
		final ProgressBar ProgBar2 = (ProgressBar)findViewById(R.id.pBar2);
		final ProgressBar ProgBar3 = (ProgressBar)findViewById(R.id.pBar3);
		final ProgressBar ProgBar4 = (ProgressBar)findViewById(R.id.pBar4);
		final ProgressBar ProgBar5 = (ProgressBar)findViewById(R.id.pBar5);
		// Integer percentage of correct answers, truncated: 7 correct of 30 gives 700 / 30 = 23.
		// The same steps repeat for indexes 1 to 4.
		int PercPerg = Globais.PergCerta[0]*100 / Globais.NumPergT[0];
		PercA.setText(PercPerg+"% Completo ("+Globais.PergCerta[0]+" / "+Globais.NumPergT[0]+")");
		ProgBar1.setProgress(PercPerg);
		PercPerg = Globais.PergCerta[1]*100 / Globais.NumPergT[1];
		PercB.setText(PercPerg+"% Completo ("+Globais.PergCerta[1]+" / "+Globais.NumPergT[1]+")");
		ProgBar2.setProgress(PercPerg);
		PercPerg = Globais.PergCerta[2]*100 / Globais.NumPergT[2];
		PercC.setText(PercPerg+"% Completo ("+Globais.PergCerta[2]+" / "+Globais.NumPergT[2]+")");
		ProgBar3.setProgress(PercPerg);
		PercPerg = Globais.PergCerta[3]*100 / Globais.NumPergT[3];
		PercD.setText(PercPerg+"% Completo ("+Globais.PergCerta[3]+" / "+Globais.NumPergT[3]+")");
		ProgBar4.setProgress(PercPerg);
		PercPerg = Globais.PergCerta[4]*100 / Globais.NumPergT[4];
		PercE.setText(PercPerg+"% Completo ("+Globais.PergCerta[4]+" / "+Globais.NumPergT[4]+")");
		ProgBar5.setProgress(PercPerg);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Load the sounds
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {			
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if(Globais.Som) loaded = true;				
			}
		});

		soundIDA = soundPool.load(this, R.raw.jogar, 1);
		soundIDB = soundPool.load(this, R.raw.botoes, 1);
		
	}

	public void onClick(View v) {

		switch (v.getId()) {   	
		case R.id.btA: // ação do botão A
		  //mudar tela para o jogo
			Globais.Categoria = 0;
			// The load runs in the background while the game screen starts at once, so the game
			// screen does not receive the data directly and relies on Globais.BD_Pronta.
			new PrepBDAsTask().execute();
			if(loaded) soundPool.play(soundIDA, 1, 1, 1, 0, 1f);
			 i = new Intent(this, ActivityJogar.class);
			 startActivity(i);
			break;	
		case R.id.btB: // ação do botão B
			//mudar tela para o jogo
			Globais.Categoria = 1;
			new PrepBDAsTask().execute();
			if(loaded) soundPool.play(soundIDA, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityJogar.class);
			startActivity(i);
			break;
		case R.id.btC: // ação do botão C
			//mudar tela para o jogo
			Globais.Categoria = 2;
			new PrepBDAsTask().execute();
			if(loaded) soundPool.play(soundIDA, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityJogar.class);
			startActivity(i);
			break;
		case R.id.btD: // ação do botão D
			//mudar tela para o jogo
			Globais.Categoria = 3;
			new PrepBDAsTask().execute();
			if(loaded) soundPool.play(soundIDA, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityJogar.class);
			startActivity(i);
			break;
		case R.id.btE: // ação do botão E
			//mudar tela para o jogo
			Globais.Categoria = 4;
			new PrepBDAsTask().execute();
			if(loaded) soundPool.play(soundIDA, 1, 1, 1, 0, 1f);
			i = new Intent(this, ActivityJogar.class);
			startActivity(i);
			break;
		case R.id.btm: // ação do botão menu
			if(loaded) soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
			break;
		}
		// Runs after every case, including the menu button and any other id, so each click closes
		// this screen whether or not a game was started.
		finish();
	}
	
	/**
	 * Polls every 500 ms until Globais.varIniciais turns false, then finishes with no result; its
	 * pre and post steps do nothing.
	 */
	public class PrepPercAsTask extends AsyncTask<Void, Integer, Integer> {
		
		public void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			while (Globais.varIniciais == true) {
				try {			        
			         synchronized (this) {
			           wait(500);
			         }
				} catch
				(InterruptedException e) {}
			}			
			return null;
		}

		protected void onPostExecute(Integer resultado) {
			
		}
		
	}

	public class PrepBDAsTask extends AsyncTask<Void, Integer, Integer> {

		public void onPreExecute() {
			// Cleared on the UI thread before the game screen opens, so BD_Pronta stays false until
			// valBD holds the chosen category's questions.
			Globais.BD_Pronta = false;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Polls every 500 ms while the menu's startup task holds varIniciais or
			// Globais.cancelado is set, so this query never overlaps the menu task's own writes to
			// Globais.valBD.
			while (Globais.cancelado == true || Globais.varIniciais == true) {
				try {			        
			         synchronized (this) {
			           wait(500);
			         }
				} catch
				(InterruptedException e) {}
			}			
			BD.open();
			// Globais.Catp turns the index 0 to 4 into the category value the DAO filters by.
			String Qual = Globais.Catp[Globais.Categoria];
			Globais.valBD = BD.getDadosPorCat(Qual);
			BD.close();
			// Set only after valBD has been assigned and the database closed.
			Globais.BD_Pronta = true;
			return null;
		}

		protected void onPostExecute(Integer resultado) {

		}

	}

	/**
	 * Back simply closes this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();		
	}

}
