/*
 * Holds one question row of the SQLite table dados, filled column by column by
 * dadosDAO.cursorToDado through the setters. Each field mirrors one column: the category, book,
 * chapter, question text, three answers, the correct answer as an int and the Respondida flag.
 */
package nc79.version7d.triviabibliasocial;

public class dados {
	private long id;
	private String cat;
	private String livro;
	private String capitulo;
	private String pergunta;
	private String respA;
	private String respB;
	private String respC;
	/**
	 * Filled from column RespCerta with getInt.
	 */
	private int respCerta;
	/**
	 * Filled from column Respondida with getInt.
	 */
	private int respondida;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getCat() {
		return cat;
	}
	public String getLivro() {
		return livro;
	}

	public String getCapitulo() {
		return capitulo;
	}

	public String getPergunta() {
		return pergunta;
	}

	public String getRespA() {
		return respA;
	}

	public String getRespB() {
		return respB;
	}

	public String getRespC() {
		return respC;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}
	
	public void setLivro(String livro) {
		this.livro = livro;
	}
	
	public void setCapitulo(String capitulo) {
		this.capitulo = capitulo;
	}
	
	public void setPergunta(String pergunta) {
		this.pergunta = pergunta;
	}
	
	public void setRespA(String respA) {
		this.respA = respA;
	}

	public void setRespB(String respB) {
		this.respB = respB;
	}

	public void setRespC(String respC) {
		this.respC = respC;
	}
	
	public int getRespCerta() {
		return respCerta;
	}
	
	public int getRespondida() {
		return respondida;
	}

	public void setRespCerta(int respCerta) {
		this.respCerta = respCerta;
	}
	
	public void setRespondida(int respondida) {
		this.respondida = respondida;
	}
	
	@Override
	public String toString() {
		// Returns the id with fixed text after it: id 5 gives "5BLAH  ".
		return id + "BLAH  ";
	}	
}
