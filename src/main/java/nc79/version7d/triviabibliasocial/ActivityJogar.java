/*
 * Runs one quiz round for the category in Globais.Categoria: it shows a question with three
 * answers, times it with a 21-second countdown, scores the answer and moves on to the next
 * question. Startup work runs off the UI thread. One thread inflates the answer panel, while a
 * second waits for Globais.BD_Pronta and Globais.Inflated, attaches the panel through montaPalco,
 * then polls Globais.proxPerg and calls monta_perg. An answer or a timeout goes to verCerto, which
 * updates the per-category counters and the saved question order; ProxPergAsTask then waits,
 * advances with AtualizaPergunta and calls proxperg to raise proxPerg again. Static Globais fields
 * and the default SharedPreferences hold the state shared by threads and screens, and two dialogs
 * show the score once the category has no questions left.
 */
package nc79.version7d.triviabibliasocial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * onClick reacts by view id to the menu button and the three answer buttons.
 */
public class ActivityJogar extends Activity implements OnClickListener {

	private dadosDAO BD;
	
	Dialog dialog;
	
	/**
	 * loaded becomes true only when a sound finishes loading while Globais.Som is on, and every
	 * play or stop is gated by it. completo marks a category with nothing left to ask; it keeps
	 * the first question from being requested and sends the flow to the completion dialogs.
	 */
	boolean 
	loaded=false, 
	completo=false;
	
	Context contexto;
	
	ImageView 
	C, 
	E;
	
	TextView 
	Ra, 
	Rb, 
	Rc, 
	P, 
	tTimer, 
	tCompleto, 
	tCat;
	
	ImageButton BtMenu;
	
	LinearLayout 
	PG, 
	Layoutfundo, 
	LayoutPR;
	
	RelativeLayout lPR;
	
	LayoutInflater inflaterPR;
	 
	ProgressBar
	pBarJ,
	pBarCat;
	
    private SoundPool soundPool;
    /**
     * Sample ids come from soundPool.load. splayID is the stream of the ticking clock, kept so
     * that an answer or SAIR can stop it.
     */
    private int soundIDAcertou, soundIDTimer, soundIDBuzzer, soundIDB;
    private int splayID;
    
	private Thread
	Thread_layout, 
	Thread_Jogo,
	Thread_EsperaBD;
	
	/**
	 * A new timer is built by TIMER for each question. It is cancelled before a replacement is
	 * built and on every click, and SAIR sets it to null.
	 */
	private CountDownTimer mCountDown;
	
	ProxPergAsTask Perg_task = null;
	
	Animation anim1, anim2, anim3, anim4;
	
	AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	    		
    	contexto = this;
    	
        BD = new dadosDAO(this);
       
    	setContentView(R.layout.jogobase);
    	
    	Layoutfundo = (LinearLayout)findViewById(R.id.palco);
    	
    	adView  = (AdView)this.findViewById(R.id.adView);
    	
    	// The shared flags are reset so that values left by an earlier screen cannot trigger a
    	// question before this one is ready.
    	Globais.proxPerg=false;
    	Globais.PalcoMontado=false;
    	Globais.Jogando=false;
    	Globais.respondido=false;
    	Globais.Inflated=false;
    	Globais.cancelado=false;
    	
    	pBarJ = (ProgressBar)findViewById(R.id.pBarJ);
    	
    	pBarCat = (ProgressBar)findViewById(R.id.pBarCat);
    	
    	tCat = (TextView)findViewById(R.id.textCat);
    	tCompleto = (TextView)findViewById(R.id.textCompleto);
    	
    	BtMenu = (ImageButton)findViewById(R.id.btm);
    	
    	// Integer percent, truncated: 7 right of 30 gives 700/30 = 23. A category with zero
    	// questions would throw ArithmeticException here.
    	int PercPerg = (Globais.PergCerta[Globais.Categoria]*100)/Globais.NumPergT[Globais.Categoria];
    	
    	if (Globais.PergCerta[Globais.Categoria] == Globais.NumPergT[Globais.Categoria])
        {
    		completo=true;
        }
	    
	    tCat.setText(Globais.Cat[Globais.Categoria]);
	    tCompleto.setText(PercPerg+"% - Completo");
               
    	pBarCat.setProgress(PercPerg);
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	// Up to 10 sounds can play at once on the music stream, which setVolumeControlStream ties
    	// to the volume keys.
    	soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	
    	// The status argument is not checked, so any finished load counts once sound is enabled.
    	soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
    	    @Override
    	    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    	    	if (Globais.Som)
    	    	{
    	        loaded = true;
    	    	}
    	    }
    	});
    	soundIDB = soundPool.load(this, R.raw.botoes, 1);
    	soundIDTimer = soundPool.load(this, R.raw.clock, 1);
    	soundIDBuzzer = soundPool.load(this, R.raw.errada, 1);
    	soundIDAcertou = soundPool.load(this, R.raw.certa, 1);
	    
    	anim1 = AnimationUtils.loadAnimation(contexto, android.R.anim.slide_in_left);
    	anim2 = AnimationUtils.loadAnimation(contexto, android.R.anim.slide_out_right);
    	anim3 = AnimationUtils.loadAnimation(contexto, android.R.anim.fade_in);
    	anim4 = AnimationUtils.loadAnimation(contexto, android.R.anim.fade_out);
    	
    	// Only inflates the panel. It is attached later in montaPalco on the UI thread, and the
    	// Inflated flag tells the game thread that LayoutPR is ready.
    	Thread_layout = new Thread(){
	    	
	    	@Override
	    	public void run() {
	    		Globais.Inflated = false;
	 	    	inflaterPR = LayoutInflater.from(contexto);
	    		LayoutPR = (LinearLayout)inflaterPR.inflate(R.layout.jogo_resp_perg, null);
	    		Globais.Inflated = true;
	    	}
    	};
    	Thread_layout.start();
	    
	    
	    // Waits for the database and the inflated layout, then polls for the next question
	    Thread_Jogo = new Thread() {
	        
	    	@Override
	        public void run() {
	    		
	    		// Polls every 500 ms. cancelado lets a screen that is leaving stop waiting.
	    		while (!Globais.BD_Pronta && !Globais.cancelado)
		        {
		        	try{
		        		synchronized(this){
		        			sleep(500);
		        	}
		        	}catch(InterruptedException ie){}
		        }
	    		
	    		// The ad request is started only after the database is ready.
	    		new ADSAsTask().execute();
	    		
	    		while (!Globais.Inflated && !Globais.cancelado)
		        {
		        	try{
		        		synchronized(this){
		        			sleep(500);
		        	}
		        	}catch(InterruptedException ie){}
		        }
	    		
	    		// montaPalco and monta_perg both post to the UI thread's queue, which runs them in
	    		// order. The view fields are therefore looked up before the first question is
	    		// drawn.
	    		montaPalco();
	    		  		
    			Globais.Jogando=true;
    			// For a completed category proxPerg stays false, so no question is shown and the
    			// dialog opened by montaPalco takes over.
    			if (!completo)
    	        {
    				Globais.proxPerg=true;
    	        }
    			Globais.respondido=false;
    			
    			// Each 500 ms poll picks up proxPerg, which proxperg() sets once the previous
    			// answer has been shown. The flag is cleared before building the question, so each
    			// request is handled only once. The loop ends when SAIR clears Jogando, the
    			// screen is cancelled or it finishes, so the thread of a finished screen never
    			// takes the flag that a restarted screen has set.
    			while(Globais.Jogando && !Globais.cancelado && !isFinishing()){
    				
    				try{
    	        		synchronized(this){
    	        			sleep(500);
    	        	}
    	        	}catch(InterruptedException ie){}
	    			
	    			if (Globais.proxPerg && !isFinishing())
	    			{
	    				Globais.proxPerg=false;
	    				monta_perg();
	    			}
	    		}	
    			// Clears the shared flag on exit so it does not carry over to the next screen.
    			Globais.cancelado=false;
	        }
	    	
	    };
	    Thread_Jogo.start();
	    // Runs on the UI thread before the first poll and picks the first question by moving
	    // contPergAtual forward by one.
	    AtualizaPergunta();
	}
    
    private void montaPalco(){
    	runOnUiThread(new Runnable() {
            public void run() {

            	if (completo)
		        {
            		// For a completed category the spinner is hidden, the menu button is shown and
            		// the COMPLETO dialog opens at once.
            		pBarJ.setVisibility(RelativeLayout.INVISIBLE);
		    		BtMenu.setVisibility(RelativeLayout.VISIBLE);
		    		COMPLETO();
		        }
            	
            	// Once LayoutPR is in the hierarchy, the activity's findViewById calls below can
            	// reach the views inside it.
            	Layoutfundo.addView(LayoutPR);
            	
		    	P = (TextView)findViewById(R.id.Perg);
		    	Ra = (TextView)findViewById(R.id.tRespA);
		    	Rb = (TextView)findViewById(R.id.tRespB);
		    	Rc = (TextView)findViewById(R.id.tRespC);
		    	PG = (LinearLayout)findViewById(R.id.RP);
		    	E = (ImageView)findViewById(R.id.iErrado);
		    	C = (ImageView)findViewById(R.id.iCerto);
		    	
            }
          
          });
    }

	public void monta_perg () {
		
		runOnUiThread(new Runnable() {
            public void run() {
            	// Cancelling the previous countdown keeps two timers from ticking and firing
            	// onFinish for one question.
            	if (mCountDown!=null)
            	{
            	mCountDown.cancel();
            	}
            	
            	// The question text is followed by its book in parentheses on its own line.
            	P.setText(Globais.valBD.get(Globais.PergAtual).getPergunta()+" \n\n ("+Globais.valBD.get(Globais.PergAtual).getLivro()+")");
            	Ra.setText(Globais.valBD.get(Globais.PergAtual).getRespA());
            	Rb.setText(Globais.valBD.get(Globais.PergAtual).getRespB());
            	Rc.setText(Globais.valBD.get(Globais.PergAtual).getRespC());
            	
            	// The panel fades in and the spinner shown by proxperg is hidden.
            	PG.startAnimation(anim3);
            	
            	pBarJ.setVisibility(RelativeLayout.INVISIBLE);
            	PG.setVisibility(RelativeLayout.VISIBLE);
            	
            	TIMER();
            	mCountDown.start();
            	
            	// The menu button is visible only while a question is up; proxperg hides it while
            	// the next one loads.
            	BtMenu.setVisibility(RelativeLayout.VISIBLE);
            	
            }
          });
    	
	}
	
	public void TIMER(){
		// 21 s with 1 s ticks. The seconds are truncated, so a tick at 20,999 ms shows 20.
		mCountDown = new CountDownTimer(21000, 1000) 
	       {
	         public void onTick(long millisUntilFinished) 
	         {
	        	 tTimer = (TextView)findViewById(R.id.Timer);
	    		 long l=millisUntilFinished/1000;
	    		 tTimer.setText(""+l);
	    		 // The clock sound starts when 10 seconds are shown, and its stream id is kept so
	    		 // it can be stopped.
	    		 if (l == 10)
	    		 {
	    			 if(loaded)
	    			 {
	    			 splayID = soundPool.play(soundIDTimer, 1, 1, 1, 0, 1f);
	    			 }
	    		 }
	         }  

	         public void onFinish() 
	         {	             
	        	 if (loaded)
	        	 {
	        	 soundPool.play(soundIDBuzzer, 1, 1, 1, 0, 1f);
	        	 }
	             // A timeout is scored as answer 0. That never equals a right answer of 1 to 3, so
	             // verCerto counts it as wrong.
	             Globais.respondido=true;
	        	 tTimer.setText("0");
	        	 verCerto(0);
	             this.cancel();
	         }  
	      };

	}

	@Override
	public void onClick(View v) {
		
		// Every click stops the countdown, even when no question is showing.
		if(mCountDown!=null)
        {
        mCountDown.cancel();
        }
		
		// The menu button plays the click sound and leaves through SAIR, which finishes the
		// activity.
		if (v.getId() == R.id.btm){
			 if(loaded){
				 soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
	        	 }
        SAIR();
    	}
		
		// Answers are taken only during play and before a reply. respondido is set before verCerto
		// because verCerto scores only when it is true, and it blocks a second tap until
		// ProxPergAsTask clears it.
		if (Globais.Jogando == true && Globais.respondido == false) 
        {
    			if (loaded){
        		// Stops the ticking clock if it has started.
        		soundPool.stop(splayID);
    			}
        	
    	       switch (v.getId()){
	 	          case R.id.btRespA:
	 	     	     Globais.respondido=true;
	 	     	     verCerto(1);
	 	     	     if (loaded){
		          soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
	 	     	     }
		         break;
	 	          case R.id.btRespB:
	 	     	     Globais.respondido=true;
	 	     	     if (loaded){
		          soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
	 	     	     }
	 	     	     verCerto(2);
	 	     	    break; 
	 	          case R.id.btRespC:
	 	     	     Globais.respondido=true;
	 	     	     if (loaded){
		          soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
	 	     	     }
	 	     	     verCerto(3);
	 	     	    break; 
    	        }
       }
	}
	
	public void verCerto(int resposta){
		
		// getRespCerta() holds the number of the right answer: 1, 2 or 3 for the buttons A, B and C.
		int Certo = Globais.valBD.get(Globais.PergAtual).getRespCerta();
		
		// Scoring runs only in the answered state, but the counters are saved below in every case.
		if (Globais.Jogando == true && Globais.respondido == true) 
        {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
			SharedPreferences.Editor editor = prefs.edit();
	    	
			// A right answer shows the tick mark, adds to the category's right count, refreshes
			// the percent and removes the question from the list of remaining ones.
			if (Certo == resposta)
           {
        	C.setVisibility(ImageView.VISIBLE);
        	if(loaded){
            soundPool.play(soundIDAcertou, 1, 1, 1, 0, 1f);
        	}
    		Globais.PergCerta[Globais.Categoria]=Globais.PergCerta[Globais.Categoria]+1;
    		
    		int PercPerg = (Globais.PergCerta[Globais.Categoria]*100)/Globais.NumPergT[Globais.Categoria];
	    	
	 	   	tCompleto.setText(PercPerg+"% - Completo");
	        pBarCat.setProgress(PercPerg);
    		
    		// Each of the five categories has its own list and key, and the steps are the same in
    		// every case. Any other category index changes no list.
    		switch (Globais.Categoria) 
            {
    		case 0:
            	
    			// The saved list holds the questions not yet answered right.
    			Globais.pergCat0.remove(Globais.contPergAtual);
    			
    			// Saved as a comma list with a trailing comma: [4, 2] becomes "4,2,".
    			StringBuilder strPgCat0 = new StringBuilder();
    			for (int i = 0; i < Globais.pergCat0.size(); i++){
    				strPgCat0.append(Globais.pergCat0.get(i).toString()).append(",");
    			}
    			
    			editor.putString("pergCat0", strPgCat0.toString());
    			editor.commit();
    			
    			// Stepping back by one makes AtualizaPergunta's +1 land on the entry that slid
    			// into the removed slot. With [4, 9, 2] at position 1, 9 is removed, the counter
    			// becomes 0, then 1 picks 2.
    			Globais.contPergAtual=Globais.contPergAtual-1;
    			break;
    		case 1:
            	
    			Globais.pergCat1.remove(Globais.contPergAtual);
    			
    			StringBuilder strPgCat1 = new StringBuilder();
    			for (int i = 0; i < Globais.pergCat1.size(); i++){
    				strPgCat1.append(Globais.pergCat1.get(i).toString()).append(",");
    			}
    			
    			editor.putString("pergCat1", strPgCat1.toString());
    			editor.commit();
    			
    			Globais.contPergAtual=Globais.contPergAtual-1;
    			break;
    		case 2:
            	
    			Globais.pergCat2.remove(Globais.contPergAtual);
    			
    			StringBuilder strPgCat2 = new StringBuilder();
    			for (int i = 0; i < Globais.pergCat2.size(); i++){
    				strPgCat2.append(Globais.pergCat2.get(i).toString()).append(",");
    			}
    			
    			editor.putString("pergCat2", strPgCat2.toString());
    			editor.commit();
    			
    			Globais.contPergAtual=Globais.contPergAtual-1;
    			break;
    		case 3:
            	
    			Globais.pergCat3.remove(Globais.contPergAtual);
    			
    			StringBuilder strPgCat3 = new StringBuilder();
    			for (int i = 0; i < Globais.pergCat3.size(); i++){
    				strPgCat3.append(Globais.pergCat3.get(i).toString()).append(",");
    			}
    			
    			editor.putString("pergCat3", strPgCat3.toString());
    			editor.commit();
    			
    			Globais.contPergAtual=Globais.contPergAtual-1;
    			break;
    		case 4:
            	
    			Globais.pergCat4.remove(Globais.contPergAtual);
    			
    			StringBuilder strPgCat4 = new StringBuilder();
    			for (int i = 0; i < Globais.pergCat4.size(); i++){
    				strPgCat4.append(Globais.pergCat4.get(i).toString()).append(",");
    			}
    			
    			editor.putString("pergCat4", strPgCat4.toString());
    			editor.commit();
    			
    			Globais.contPergAtual=Globais.contPergAtual-1;
    			break;
            }
    		    		
           }else{
        	   
        	// A wrong answer only counts the error. The question stays in the list and returns
        	// after the next reshuffle.
        	Globais.PergErradas[Globais.Categoria]=Globais.PergErradas[Globais.Categoria]+1; 
        	E.setVisibility(ImageView.VISIBLE);
        	if(loaded){
            soundPool.play(soundIDBuzzer, 1, 1, 1, 0, 1f);
        	}
           }
    		// Waits, advances and then raises proxPerg for the game thread.
    		new ProxPergAsTask().execute();
        }
		new GuardaDadosAsTask().execute();			
	}
	
    /**
     * Called on the UI thread from ProxPergAsTask. completo may have just been set by
     * AtualizaPergunta when the list emptied, in which case the final dialog opens instead of a
     * spinner.
     */
    public void proxperg() {    	
    	E.setVisibility(ImageView.INVISIBLE);
    	C.setVisibility(ImageView.INVISIBLE);
    	PG.setVisibility(RelativeLayout.INVISIBLE);
    	if (!completo)
        {
    	pBarJ.setVisibility(RelativeLayout.VISIBLE);
    	BtMenu.setVisibility(RelativeLayout.INVISIBLE);
    	Globais.proxPerg=true;
        }  else	{
    	COMPLETOU();
    	}
	}
    
	public void AtualizaPergunta() {
		
		// Advances through the remaining list. At the end it goes back to position 0 and
		// reshuffles: with 3 entries, the counter goes from 2 to 3, fails the size check, and the
		// first entry of the shuffled list is taken. An empty list sets completo and leaves
		// PergAtual as it was.
		Globais.contPergAtual=Globais.contPergAtual+1;
		
		switch (Globais.Categoria) 
        {
		case 0:
			if (Globais.pergCat0.isEmpty())
	        {
	        completo=true;
	        }else{
	        	if (Globais.contPergAtual < Globais.pergCat0.size()) 
            	{
    			Globais.PergAtual=Globais.pergCat0.get(Globais.contPergAtual);
            	}else{
    			Globais.contPergAtual=0;
    			Collections.shuffle(Globais.pergCat0);
    			Globais.PergAtual=Globais.pergCat0.get(Globais.contPergAtual);
            	}
	        }
	        break;
	        case 1:
	        	if (Globais.pergCat1.isEmpty())
		        {
		        completo=true;
		        }else{
		        	if (Globais.contPergAtual < Globais.pergCat1.size()) 
	            	{
	    			Globais.PergAtual=Globais.pergCat1.get(Globais.contPergAtual);
	            	}else{
	    			Globais.contPergAtual=0;
	    			Collections.shuffle(Globais.pergCat1);
	    			Globais.PergAtual=Globais.pergCat1.get(Globais.contPergAtual);
	            	}
		        }
		        break;
	        case 2:
	        	if (Globais.pergCat2.isEmpty())
		        {
		        completo=true;
		        }else{
	                if (Globais.contPergAtual < Globais.pergCat2.size()) 
	            	{
	    			Globais.PergAtual=Globais.pergCat2.get(Globais.contPergAtual);
	            	}else{
	    			Globais.contPergAtual=0;
	    			Collections.shuffle(Globais.pergCat2);
	    			Globais.PergAtual=Globais.pergCat2.get(Globais.contPergAtual);
	            	}
		        }
		        break;
	        case 3:
	        	if (Globais.pergCat3.isEmpty())
		        {
		        completo=true;
		        }else{
	                if (Globais.contPergAtual < Globais.pergCat3.size()) 
	            	{
	    			Globais.PergAtual=Globais.pergCat3.get(Globais.contPergAtual);
	            	}else{
	    			Globais.contPergAtual=0;
	    			Collections.shuffle(Globais.pergCat3);
	    			Globais.PergAtual=Globais.pergCat3.get(Globais.contPergAtual);
	            	}
		        }
		        break;
	        case 4:
	        	if (Globais.pergCat4.isEmpty())
		        {
		        completo=true;
		        }else{
	                if (Globais.contPergAtual < Globais.pergCat4.size()) 
	            	{
	    			Globais.PergAtual=Globais.pergCat4.get(Globais.contPergAtual);
	            	}else{
	    			Globais.contPergAtual=0;
	    			Collections.shuffle(Globais.pergCat4);
	    			Globais.PergAtual=Globais.pergCat4.get(Globais.contPergAtual);
	            	}
		        }
		        break;
        }
	}
	
	/**
	 * Opened on entry when the category was already complete. It shows the score and offers a
	 * restart or a return to the categories.
	 */
	public void COMPLETO()
	{
	 dialog = new Dialog(this);
	 dialog.setTitle("Categoria Completa!");
	 dialog.setContentView(R.layout.completo_diag);
	 dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT); 
	 TextView ptPos, ptObt;
	 ptPos=(TextView)dialog.findViewById(R.id.tpPos);
	 ptObt=(TextView)dialog.findViewById(R.id.tpObt);
	 
	 int pontos=0;
	 
	 int certasTotais=Globais.PergCerta[Globais.Categoria];
	 int erradasTotais=Globais.PergErradas[Globais.Categoria];
	 
	 // The division is done in integers before Math.round. 8 right and 2 wrong give 80 + 640/10 =
	 // 144. 7 right and 2 wrong give 70 + 490/9 = 70 + 54 = 124. With no errors the score is 20
	 // per right answer.
	 if(certasTotais>0){pontos=(certasTotais*10);}
	 if(erradasTotais>0){pontos=pontos+Math.round((((certasTotais*10)*certasTotais)/(erradasTotais+certasTotais)));}
	 if(erradasTotais==0){pontos=pontos+Math.round(certasTotais*10);}
	 
	 ptObt.setText(""+pontos);
	 
	 // The highest possible score is 20 per right answer, the no-error case: 8 right gives 160.
	 ptPos.setText(""+((10*certasTotais)*2));
     
	 Button dialogButtonNao = (Button) dialog.findViewById(R.id.btNao);
	 dialogButtonNao.setOnClickListener(new OnClickListener() {
	 @Override
	 public void onClick(View v) {
		 // cancelado makes this screen's game thread leave its loops before the category list
		 // opens.
		 Globais.cancelado=true;
	     dialog.dismiss();
	     SAIR();
	     Intent i = new Intent(contexto, ActivityCategorias.class);
	     startActivity(i);
        }
	 });
	    
	 Button dialogButtonSim = (Button) dialog.findViewById(R.id.btSim);
	 dialogButtonSim.setOnClickListener(new OnClickListener() {
	 @Override
	 public void onClick(View v) {
		 
		// The restart rebuilds the full list 0 to NumPergT-1, shuffles it and zeroes both
		// counters. With 3 questions it might save "2,0,1,".
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
	    SharedPreferences.Editor editor = prefs.edit();
		    
		ArrayList<Integer> nperg = new ArrayList<Integer>();
		
		for(int i=0;i<Globais.NumPergT[Globais.Categoria];i++){
		nperg.add(i);
		}			
		Collections.shuffle(nperg);
		Globais.PergErradas[Globais.Categoria]=0;
		Globais.PergCerta[Globais.Categoria]=0;
		// The zeroed counters are written in the background while the new list is committed here.
		new GuardaDadosAsTask().execute();
	    	
		switch (Globais.Categoria) 
	    {
		case 0:
			Globais.pergCat0=nperg;
			
			StringBuilder strPgCat0 = new StringBuilder();
			for (int i = 0; i < Globais.pergCat0.size(); i++){
				strPgCat0.append(Globais.pergCat0.get(i).toString()).append(",");
			}
			
			editor.putString("pergCat0", strPgCat0.toString());
			editor.commit();
			
			break;
		case 1:
			Globais.pergCat1=nperg;
			
			StringBuilder strPgCat = new StringBuilder();
			for (int i = 0; i < Globais.pergCat1.size(); i++){
				strPgCat.append(Globais.pergCat1.get(i).toString()).append(",");
			}
			
			editor.putString("pergCat1", strPgCat.toString());
			editor.commit();
			
			break;
		case 2:
			Globais.pergCat2=nperg;
			
			StringBuilder strPgCat2 = new StringBuilder();
			for (int i = 0; i < Globais.pergCat2.size(); i++){
				strPgCat2.append(Globais.pergCat2.get(i).toString()).append(",");
			}
			
			editor.putString("pergCat2", strPgCat2.toString());
			editor.commit();
			
			break;
		case 3:
			Globais.pergCat3=nperg;
			
			StringBuilder strPgCat3 = new StringBuilder();
			for (int i = 0; i < Globais.pergCat3.size(); i++){
				strPgCat3.append(Globais.pergCat3.get(i).toString()).append(",");
			}
			
			editor.putString("pergCat3", strPgCat3.toString());
			editor.commit();
			
			break;
		case 4:
			Globais.pergCat4=nperg;
			
			StringBuilder strPgCat4 = new StringBuilder();
			for (int i = 0; i < Globais.pergCat4.size(); i++){
				strPgCat4.append(Globais.pergCat4.get(i).toString()).append(",");
			}
			
			editor.putString("pergCat4", strPgCat4.toString());
			editor.commit();
			
			break;
	    }
		
	    // This screen is finished and a new ActivityJogar starts the category over from the saved
	    // list.
	    Globais.cancelado=true;
	    dialog.dismiss();
	    SAIR();
	    Intent i = new Intent(contexto, ActivityJogar.class);
	    startActivity(i);
	   }
	 });
	    
	 dialog.show();		
	}
	

	/**
	 * Opened by proxperg after the last question is answered during play. Its one button returns
	 * to the category list, and the score uses the same formula as COMPLETO.
	 */
	public void COMPLETOU()
	{
	 dialog = new Dialog(this);
	 dialog.setTitle("Categoria Completa!");
	 dialog.setContentView(R.layout.completou_diag);
	 dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT); 
	 TextView ptPos, ptObt;
	 ptPos=(TextView)dialog.findViewById(R.id.tpPos);
	 ptObt=(TextView)dialog.findViewById(R.id.tpObt);
	 
	 int pontos=0;
	 
	 int certasTotais=Globais.PergCerta[Globais.Categoria];
	 int erradasTotais=Globais.PergErradas[Globais.Categoria];
	 
	 if(certasTotais>0){pontos=(certasTotais*10);}
	 if(erradasTotais>0){pontos=pontos+Math.round((((certasTotais*10)*certasTotais)/(erradasTotais+certasTotais)));}
	 if(erradasTotais==0){pontos=pontos+Math.round(certasTotais*10);}
	 
	 ptObt.setText(""+pontos);
	 
	 ptPos.setText(""+((10*certasTotais)*2));
     
	 Button dialogButtonCont = (Button) dialog.findViewById(R.id.btCont);
	 dialogButtonCont.setOnClickListener(new OnClickListener() {
	 @Override
	 public void onClick(View v) {
		 Globais.cancelado=true;
	     dialog.dismiss();
	     SAIR();
	     Intent i = new Intent(contexto, ActivityCategorias.class);
	     startActivity(i);
     }
	 });
	    
	 dialog.show();
	}
	
	/**
	 * Stops play, the clock sound and the countdown, then finishes the activity. The menu button,
	 * the dialogs and onPause all call it.
	 */
	public void SAIR(){
	    Globais.Jogando=false;
	    if (loaded){
	    soundPool.stop(splayID);
	    }
		if (mCountDown!=null){
			mCountDown.cancel();
			mCountDown=null;
			}
		finish();
	}

	/**
	 * Any pause ends the round. cancelado releases the game thread's waits, and SAIR finishes the
	 * activity.
	 */
	public void onPause(){
		Globais.cancelado=true;
		SAIR();
	    super.onPause();
	}
	
	/**
	 * After release the pool plays nothing more, and mCountDown is set to null without being
	 * cancelled.
	 */
	public void onStop(){
		Thread_layout.interrupt();
		mCountDown=null;
		soundPool.release();
		super.onStop();
	}
	
	/**
	 * The back key is ignored, so the round is left only through the menu button, a dialog or a
	 * pause.
	 */
	public void onBackPressed() {
		
	}
	
	public void onDestroy() {
		adView.destroy();
	    super.onDestroy();
	}
	
	/**
	 * Builds the ad request in the background, then calls loadAd in onPostExecute on the UI
	 * thread.
	 */
	public class ADSAsTask extends AsyncTask<Void, Integer, Integer> {

		 AdRequest adRequest;
		 
		 @Override
		 public void onPreExecute()
		 {
		 }

		 @Override
		 protected Integer doInBackground(Void... params) {
		   
			 	adRequest = new AdRequest.Builder()
			 						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			 						.addTestDevice("YOUR_TEST_DEVICE_ID")
			 						.build();
			    
			  return null;
		 }
		 
		 @Override
		 protected void onPostExecute(Integer result)
		 {
			 adView.loadAd(adRequest);
		 }
	}
	
	/**
	 * Saves both counter arrays as comma lists: {1,0,3,0,2} becomes "1,0,3,0,2,". The loop uses
	 * PergErradas.length for both arrays, so PergCerta must be at least that long.
	 */
	public class GuardaDadosAsTask extends AsyncTask<Void, Integer, Integer> {

		 @Override
		 public void onPreExecute()
		 {

		 }
		 @Override
		 protected Integer doInBackground(Void... params) {
		    
			    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
			    SharedPreferences.Editor editor = prefs.edit();
			    
			    StringBuilder strPE = new StringBuilder();
			    StringBuilder strPC = new StringBuilder();
				for (int i = 0; i < Globais.PergErradas.length; i++) {
			    strPE.append(Globais.PergErradas[i]).append(",");
			    strPC.append(Globais.PergCerta[i]).append(",");
				}
				
				editor.putString("PergErradas", strPE.toString());
				editor.putString("PergCerta", strPC.toString());
				editor.commit();
			  
			return null;
		 }
		 
		@Override
		protected void onPostExecute(Integer result)
		 {

		 }
	}
	
		/**
		 * Keeps the right or wrong mark on screen for 1.5 s, then picks the next question on the
		 * background thread. onPostExecute calls proxperg on the UI thread and clears respondido
		 * so answers are accepted again.
		 */
		public class ProxPergAsTask extends AsyncTask<Void, Integer, Integer> {

		 
		 @Override
		 public void onPreExecute()
		 {

		 }
		 
		 @Override
		 protected Integer doInBackground(Void... params) {
		   
				 try{
					 synchronized(this){
						 	// wait(1500) needs the task's own monitor, which is why it is held
						 	// here. With no notify the call simply times out.
						 	wait(1500);
				 		}
				 	}catch(InterruptedException ie){
				 	}
				 
				 AtualizaPergunta();
				  
				 return null;
		 	}
		 
		 @Override
		 protected void onPostExecute(Integer result)
		 {
		 proxperg();
		 Globais.respondido = false;
		 }
		}
}
