/*
 * Drives the game through its real screens, from the menu and categories into rounds, and checks
 * the Globais counters, the saved preference strings and the views. Each test starts with abreApp
 * after Jogos has reset Globais, and answers with responde. Loading and saving run in the
 * background, so the tests poll with espera instead of asserting at once. The seeded database
 * holds three questions in each of the five categories, so 1 of 3 shows as 33% and a full category
 * gives 60 points.
 */
package nc79.version7d.triviabibliasocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JogarTest extends Jogos {

	@Test
	public void escolherCategoriaCarregaAsSuasPerguntas() throws Exception {
		ActivityMenu menu = abreApp();
		clica(menu, R.id.bt1);
		ActivityCategorias cat = proxima(menu, ActivityCategorias.class).get();
		// Before any answer the category shows 0 of its 3 questions and an empty progress bar.
		assertEquals("0% Completo (0 / 3)", texto(cat, R.id.TextC));
		assertEquals(0, ((ProgressBar) cat.findViewById(R.id.pBar3)).getProgress());
		// btC is the third category (index 2), and every question it loads carries category "PG".
		clica(cat, R.id.btC);
		assertEquals(2, Globais.Categoria);
		espera(() -> Globais.BD_Pronta);
		assertEquals(3, Globais.valBD.size());
		for (dados d : Globais.valBD) assertEquals("PG", d.getCat());
		// The categories screen finishes itself once the game screen is started.
		assertTrue(cat.isFinishing());
		proxima(cat, ActivityJogar.class);
	}

	@Test
	public void jogarUmaRonda() throws Exception {
		ActivityJogar jogo = entraNaCategoria(abreApp(), R.id.btA);
		dados d = Globais.valBD.get(Globais.PergAtual);
		// The question is shown with a blank line and then its book in brackets.
		assertEquals(d.getPergunta() + " \n\n (" + d.getLivro() + ")", texto(jogo, R.id.Perg));
		assertEquals(d.getRespA(), texto(jogo, R.id.tRespA));
		assertEquals(View.VISIBLE, jogo.findViewById(R.id.btm).getVisibility());
		// The timer starts at 20 and loses one per second of looper time, so idling 1 s shows 19.
		assertEquals("20", texto(jogo, R.id.Timer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("19", texto(jogo, R.id.Timer));

		int pergunta = Globais.PergAtual;
		// A right answer adds to PergCerta[0] and removes the question, so the remaining two are
		// saved as "a,b," with a trailing comma.
		responde(jogo, true);
		assertEquals(View.VISIBLE, jogo.C.getVisibility());
		assertEquals(1, Globais.PergCerta[0]);
		assertFalse(Globais.pergCat0.contains(pergunta));
		assertEquals(Globais.pergCat0.get(0) + "," + Globais.pergCat0.get(1) + ",",
				prefs().getString("pergCat0", null));
		assertEquals("33% - Completo", texto(jogo, R.id.textCompleto));
		assertEquals(33, ((ProgressBar) jogo.findViewById(R.id.pBarCat)).getProgress());

		// The next question is drawn from those still left in the category.
		esperaPergunta(jogo);
		assertTrue(Globais.pergCat0.contains(Globais.PergAtual));
		assertEquals(View.INVISIBLE, jogo.C.getVisibility());
		// A wrong answer keeps the question, so two remain.
		responde(jogo, false);
		assertEquals(View.VISIBLE, jogo.E.getVisibility());
		assertEquals(1, Globais.PergErradas[0]);
		assertEquals(2, Globais.pergCat0.size());
		// The counters are written in the background, so this polls for them.
		espera(() -> "1,0,0,0,0,".equals(prefs().getString("PergErradas", null)));
		assertEquals("1,0,0,0,0,", prefs().getString("PergCerta", null));

		esperaPergunta(jogo);
		clica(jogo, R.id.btm);
		// Leaving with btm finishes the screen and clears Jogando.
		assertTrue(jogo.isFinishing());
		assertFalse(Globais.Jogando);
	}

	@Test
	public void outraCategoriaLogoAposUmJogoMostraAsSuasPerguntas() throws Exception {
		ActivityMenu menu = abreApp();
		ActivityJogar jogo = entraNaCategoria(menu, R.id.btA);
		// Leaving while the answer is shown, so the task for the next question is still waiting.
		responde(jogo, false);
		clica(jogo, R.id.btm);
		clica(menu, R.id.bt1);
		ActivityCategorias cat = proxima(menu, ActivityCategorias.class).get();
		clica(cat, R.id.btC);
		// The game screen must show questions of the newly chosen category (all "PG"), not those
		// left over from the first game.
		jogo = proxima(cat, ActivityJogar.class).get();
		esperaPergunta(jogo);
		for (dados d : Globais.valBD) assertEquals("PG", d.getCat());
		dados d = Globais.valBD.get(Globais.PergAtual);
		assertEquals(d.getPergunta() + " \n\n (" + d.getLivro() + ")", texto(jogo, R.id.Perg));
	}

	@Test
	public void oTempoEsgotadoContaComoErrada() throws Exception {
		ActivityJogar jogo = entraNaCategoria(abreApp(), R.id.btB);
		// 21 s passes the 20-second limit: the time-out counts as wrong in category 1 and removes
		// no question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("0", texto(jogo, R.id.Timer));
		assertEquals(View.VISIBLE, jogo.E.getVisibility());
		assertEquals(1, Globais.PergErradas[1]);
		assertEquals(0, Globais.PergCerta[1]);
		assertEquals(3, Globais.pergCat1.size());
	}

	@Test
	public void oBannerRecebeOPedidoDeAnuncio() throws Exception {
		ActivityJogar jogo = entraNaCategoria(abreApp(), R.id.btE);
		AdView ad = jogo.findViewById(R.id.adView);
		// The banner gets its request in the background, so this polls until it is set.
		espera(() -> ad.request != null);
		assertTrue(ad.request.testDevices.contains(AdRequest.DEVICE_ID_EMULATOR));
	}

	@Test
	public void completarUmaCategoriaEReiniciala() throws Exception {
		ActivityMenu menu = abreApp();
		// btD is category index 3; three right answers empty its list and open the end dialog.
		ActivityJogar jogo = entraNaCategoria(menu, R.id.btD);
		responde(jogo, true);
		for (int i = 0; i < 2; i++) {
			esperaPergunta(jogo);
			responde(jogo, true);
		}
		espera(() -> ShadowDialog.getLatestDialog() != null);
		Dialog fim = ShadowDialog.getLatestDialog();
		assertEquals("Categoria Completa!", shadowOf(fim).getTitle());
		// Three right and none wrong score 60, the most possible; the emptied list is saved as "".
		assertEquals("60", texto(fim, R.id.tpObt));
		assertEquals("60", texto(fim, R.id.tpPos));
		assertEquals("", prefs().getString("pergCat3", null));
		fim.findViewById(R.id.btCont).performClick();
		ActivityCategorias cat = proxima(jogo, ActivityCategorias.class).get();
		assertEquals("100% Completo (3 / 3)", texto(cat, R.id.TextD));

		// Entering the complete category offers a restart.
		Globais.PergErradas[3] = 4;
		jogo = escolhe(cat, R.id.btD);
		Dialog completo = esperaDialogo(jogo);
		// 3 right and 4 wrong: 30 + 10·3·3/7 = 42.
		assertEquals("42", texto(completo, R.id.tpObt));
		assertEquals("60", texto(completo, R.id.tpPos));
		completo.findViewById(R.id.btSim).performClick();
		// The restarted screen opens at once, while the old game thread may still be asleep.
		ActivityJogar denovo = proxima(jogo, ActivityJogar.class).get();
		// Restarting zeroes both counters and refills the list with all three questions, saved in
		// their new order.
		assertEquals(0, Globais.PergCerta[3]);
		assertEquals(0, Globais.PergErradas[3]);
		List<Integer> nova = new ArrayList<>(Globais.pergCat3);
		assertEquals(3, nova.size());
		assertEquals(nova.get(0) + "," + nova.get(1) + "," + nova.get(2) + ",",
				prefs().getString("pergCat3", null));
		espera(() -> "0,0,0,0,0,".equals(prefs().getString("PergCerta", null)));
		assertEquals("0,0,0,0,0,", prefs().getString("PergErradas", null));
		esperaPergunta(denovo);
		assertTrue(nova.contains(Globais.PergAtual));
	}

	@Test
	public void naoNumaCategoriaCompletaVoltaAsCategorias() throws Exception {
		ActivityMenu menu = abreApp();
		// Marks category 0 as done without playing: all 3 right and no question left.
		Globais.PergCerta[0] = 3;
		Globais.pergCat0.clear();
		clica(menu, R.id.bt1);
		ActivityCategorias cat = proxima(menu, ActivityCategorias.class).get();
		ActivityJogar jogo = escolhe(cat, R.id.btA);
		Dialog completo = esperaDialogo(jogo);
		// No wrong answers: the bonus doubles the 30 points.
		assertEquals("60", texto(completo, R.id.tpObt));
		completo.findViewById(R.id.btNao).performClick();
		assertTrue(jogo.isFinishing());
		proxima(jogo, ActivityCategorias.class);
	}

	@Test
	public void passarOFimDaListaRecomecaBaralhada() throws Exception {
		ActivityJogar jogo = entraNaCategoria(abreApp(), R.id.btA);
		// Puts the counter on the last question, so the next step passes the end of the list.
		Globais.contPergAtual = Globais.pergCat0.size() - 1;
		jogo.AtualizaPergunta();
		assertEquals(0, Globais.contPergAtual);
		// The counter wraps to 0, and the question shown is the first of the reshuffled list,
		// which still holds all 3.
		assertEquals(Globais.pergCat0.get(0).intValue(), Globais.PergAtual);
		assertEquals(3, Globais.pergCat0.size());
	}

	/**
	 * Waits for the dialog that has btSim, the restart offer, not an earlier dialog without that
	 * button.
	 */
	static Dialog esperaDialogo(ActivityJogar jogo) throws Exception {
		espera(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btSim) != null);
		return ShadowDialog.getLatestDialog();
	}
}
