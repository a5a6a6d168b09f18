/*
 * Checks the options screen: the sound switch and its saved flag, the reset that zeroes progress
 * and clears the saved name and church, and the question update from the local server, including a
 * dropped or broken connection. A screen left while its background work still runs must not open a
 * new alert afterwards.
 */
package nc79.version7d.triviabibliasocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpcoesTest extends Jogos {

	static ActivityOpcoes abreOpcoes(ActivityMenu menu) {
		clica(menu, R.id.bt2);
		return proxima(menu, ActivityOpcoes.class).get();
	}

	@Test
	public void somLigaEDesliga() throws Exception {
		ActivityOpcoes op = abreOpcoes(abreApp());
		Button som = op.findViewById(R.id.btSom);
		assertEquals("Ligado", som.getText().toString());
		clica(op, R.id.btSom);
		// The switch changes its label, Globais.Som and the saved "SOM" flag together.
		assertEquals("Desligado", som.getText().toString());
		assertFalse(Globais.Som);
		assertFalse(prefs().getBoolean("SOM", true));

		Globais.Som = true;
		// A new start reads the saved flag back over Globais.Som.
		ActivityMenu menu = abreApp();
		assertFalse(Globais.Som);
		op = abreOpcoes(menu);
		som = op.findViewById(R.id.btSom);
		assertEquals("Desligado", som.getText().toString());
		clica(op, R.id.btSom);
		assertEquals("Ligado", som.getText().toString());
		assertTrue(Globais.Som);
		assertTrue(prefs().getBoolean("SOM", false));
	}

	@Test
	public void reiniciarZeraOJogoEVoltaAoMenu() throws Exception {
		prefs().edit().putString("Nome", "Ana").putString("Igreja", "Sé").putBoolean("SOM", false)
				.commit();
		ActivityMenu menu = abreApp();
		Globais.PergCerta[1] = 2;
		Globais.PergErradas[1] = 1;
		prefs().edit().putString("PergCerta", "0,2,0,0,0,").commit();
		ActivityOpcoes op = abreOpcoes(menu);
		clica(op, R.id.btReset);
		// Reset saves the counters without a trailing comma, removes Nome and Igreja, and sets SOM
		// back to true.
		assertEquals("0,0,0,0,0", prefs().getString("PergCerta", null));
		assertEquals("0,0,0,0,0", prefs().getString("PergErradas", null));
		assertNull(prefs().getString("Nome", null));
		assertNull(prefs().getString("Igreja", null));
		assertTrue(prefs().getBoolean("SOM", false));
		assertEquals(0, Globais.PergCerta[1] + Globais.PergErradas[1] + Globais.NumPergT[1]);
		assertTrue(menu.isFinishing());

		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Jogo Reiniciado!", shadowOf(d).getTitle());
		d.findViewById(R.id.btCont).performClick();
		assertTrue(op.isFinishing());
		// Continuing goes back to a new menu, whose start-up counts the questions again, 3 per
		// category.
		proxima(op, ActivityMenu.class);
		espera(() -> !Globais.varIniciais);
		assertEquals(3, Globais.NumPergT[1]);
		assertNull(Globais.Nome);
		assertTrue(Globais.Som);
		assertEquals("3,3,3,3,3,", prefs().getString("NumPergT", null));

		// After a reset the next process reads "0,0,0,0,0" back from the preferences file.
		prefs().edit().putString("NumPergT", new String("0,0,0,0,0")).commit();
		Globais.NumPergT = new int[5];
		abreApp();
		// A zeroed count list read from the preferences makes the start rebuild the counts from
		// the database, so category 0 shows 3 again.
		assertEquals(3, Globais.NumPergT[0]);
	}

	@Test
	public void atualizarBuscaAsPerguntasNovas() throws Exception {
		ligaServidor();
		ActivityMenu menu = abreApp();
		ActivityOpcoes saiu = abreOpcoes(menu);
		clica(saiu, R.id.btAtualizar);
		// Leaving once the update has begun: no alert opens on the closed screen.
		tasks.submit(() -> {}).get();
		while (saiu.dialogVerAtua2 == null) shadowOf(Looper.getMainLooper()).runOneTask();
		clica(saiu, R.id.btm);
		// After leaving, the background work ends and its results reach the looper.
		tasks.submit(() -> {}).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The newest alert is still the update's own dialog, so no new alert opened once the
		// screen was closed.
		assertSame(saiu.dialogVerAtua2, ShadowAlertDialog.getLatestAlertDialog());

		ActivityOpcoes op = abreOpcoes(menu);
		clica(op, R.id.btAtualizar);
		confirmaAlerta("Já está Atualizado!");
		assertEquals("Atualizado", op.btAtualizar.getText().toString());
		assertFalse(op.btAtualizar.isEnabled());
		// The update adds a fourth question to every category; question 3 joins category 2's list
		// and is saved as "3,".
		for (int c = 0; c < 5; c++) assertEquals(4, Globais.NumPergT[c]);
		assertTrue(Globais.pergCat2.contains(3));
		assertEquals("4,4,4,4,4", prefs().getString("NumPergT", null));
		assertTrue(prefs().getString("pergCat2", "").contains("3,"));

		// The categories screen and a round see the new questions.
		ActivityJogar jogo = entraNaCategoria(menu, R.id.btA);
		// The round loads four questions, the new one last, at index 3.
		assertEquals(4, Globais.valBD.size());
		assertEquals("Como se chamava a mulher de Abraão?", Globais.valBD.get(3).getPergunta());
		clica(jogo, R.id.btm);

		// A later check answers that the app is up to date.
		op = abreOpcoes(menu);
		clica(op, R.id.btAtualizar);
		confirmaAlerta("Já está Atualizado!");
		assertEquals(4, Globais.NumPergT[0]);
	}

	@Test
	public void semLigacaoAtualizarAvisa() throws Exception {
		ActivityOpcoes op = abreOpcoes(abreApp());
		clica(op, R.id.btAtualizar);
		confirmaAlerta(SEM_LIGACAO);
		assertEquals(3, Globais.NumPergT[0]);

		// The answer to the check breaks off: the same alert, not a crash.
		ligaServidorQueCai("[{\"estado\":\"DESATUALIZADO\"");
		clica(op, R.id.btAtualizar);
		confirmaAlerta(SEM_LIGACAO);

		// The update's answer breaks off: that alert again, and nothing is added.
		ligaServidorQueCai("[{\"estado\":\"DESATUALIZADO\"}]", "[{\"Cat\":\"AT\",\"Livro\"");
		clica(op, R.id.btAtualizar);
		confirmaAlerta(SEM_LIGACAO);
		assertEquals(3, Globais.NumPergT[0]);
	}
}
