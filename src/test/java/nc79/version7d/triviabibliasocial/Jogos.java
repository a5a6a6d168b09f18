package nc79.version7d.triviabibliasocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Helpers shared by the tests: start the app as Android does and wait for its background work. */
abstract class Jogos {
	/** The alert for a connection that fails, on the options and TOP 100 screens. */
	static final String SEM_LIGACAO =
			"!Não foi Possível Ligar ao Servidor!\n(VERIFIQUE A LIGAÇÃO À INTERNET!)";

	ExecutorService tasks;
	Process servidor;
	ServerSocket queCai;

	@Before
	public void limpaGlobais() {
		// Globais is static and lives across tests; each test starts as a new process would.
		Globais.PergErradas = new int[5];
		Globais.PergCerta = new int[5];
		Globais.NumPergT = new int[5];
		Globais.varIniciais = true;
		Globais.BD_Pronta = false;
		Globais.cancelado = false;
		Globais.contPergAtual = -1;
		Globais.Som = true;
		// AsyncTask's serial executor is static too: each test gets its own, as serial.
		tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void paraTarefas() throws Exception {
		// Ends the game threads that a test left running, as leaving the screen does.
		Globais.cancelado = true;
		Globais.Jogando = false;
		tasks.shutdownNow();
		if (servidor != null) servidor.destroyForcibly().waitFor();
		if (queCai != null) queCai.close();
		esperaFimDoJogo();
	}

	/** Waits until no game thread of an earlier game screen is still running. */
	static void esperaFimDoJogo() throws Exception {
		long fim = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < fim && Thread.getAllStackTraces().values().stream()
				.anyMatch(pilha -> Arrays.stream(pilha).anyMatch(
						f -> f.getClassName().startsWith(ActivityJogar.class.getName())))) {
			Globais.cancelado = true;
			Thread.sleep(50);
		}
	}

	/** Starts the game server's stand-in on this machine, as the hosts file points the code at it. */
	void ligaServidor() throws Exception {
		if (queCai != null) queCai.close();
		servidor = new ProcessBuilder("python3", "stubs/trivia-server/server.py").inheritIO().start();
		long fim = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > fim) throw e;
				Thread.sleep(50);
			}
		}
	}

	/**
	 * A server on this machine that gives each request the next answer, whole, but breaks off the
	 * last one before its end, as a connection that drops while the app reads it.
	 */
	void ligaServidorQueCai(String... respostas) throws Exception {
		if (queCai != null) queCai.close();
		ServerSocket s = queCai = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			for (int i = 0; i < respostas.length; i++) {
				try (Socket c = s.accept()) {
					// Reads the whole request first, so that closing sends no reset.
					InputStream in = c.getInputStream();
					StringBuilder cab = new StringBuilder();
					for (int b; !cab.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
						cab.append((char) b);
					}
					Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(cab);
					in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
					byte[] corpo = respostas[i].getBytes(StandardCharsets.UTF_8);
					int falta = i == respostas.length - 1 ? 100 : 0;
					OutputStream out = c.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: "
							+ (corpo.length + falta) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					out.write(corpo);
					out.flush();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Runs the main looper until the condition holds, while background threads go on. */
	static void espera(Callable<Boolean> condicao) throws Exception {
		long fim = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.call()) return;
			if (System.currentTimeMillis() > fim) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Starts the launcher activity of the manifest and waits for its start-up task. */
	static ActivityMenu abreApp() throws Exception {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityMenu menu = (ActivityMenu) Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		espera(() -> !Globais.varIniciais);
		return menu;
	}

	/** Opens the activity that the given one started last. */
	static <T extends Activity> ActivityController<T> proxima(Activity de, Class<T> tipo) {
		Intent i = shadowOf(de).getNextStartedActivity();
		org.junit.Assert.assertEquals(tipo.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(tipo, i).setup();
	}

	/** Waits for an alert with the given message, then presses its OK. */
	static void confirmaAlerta(String mensagem) throws Exception {
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& mensagem.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clica(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** From the menu, through the categories screen, into the game of the given button. */
	static ActivityJogar entraNaCategoria(ActivityMenu menu, int botao) throws Exception {
		clica(menu, R.id.bt1);
		ActivityJogar jogo = escolhe(proxima(menu, ActivityCategorias.class).get(), botao);
		esperaPergunta(jogo);
		return jogo;
	}

	/** Picks a category and opens the game screen once its questions are loaded. */
	static ActivityJogar escolhe(ActivityCategorias cat, int botao) throws Exception {
		clica(cat, botao);
		espera(() -> Globais.BD_Pronta);
		return proxima(cat, ActivityJogar.class).get();
	}

	/** The text of a view on a screen or in a dialog. */
	static String texto(Object janela, int id) {
		View v = janela instanceof Dialog ? ((Dialog) janela).findViewById(id)
				: ((Activity) janela).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void esperaPergunta(ActivityJogar jogo) throws Exception {
		espera(() -> !Globais.respondido && jogo.PG != null && jogo.PG.getVisibility() == View.VISIBLE);
	}

	static final int[] RESPOSTAS = {R.id.btRespA, R.id.btRespB, R.id.btRespC};

	/** Answers the question on the screen, right or wrong. */
	static void responde(ActivityJogar jogo, boolean certo) {
		int certa = Globais.valBD.get(Globais.PergAtual).getRespCerta();
		clica(jogo, RESPOSTAS[certo ? certa - 1 : certa % 3]);
	}
}
