package nc79.version7d.triviabibliasocial;

public class dados {
	private long id;
	private String sA;
	private String sB;
	private String sC;
	private String sD;
	private String sE;
	private String sF;
	private String sG;
	private int iA;
	private int iB;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getsA() {
		return sA;
	}
	public String getsB() {
		return sB;
	}

	public String getsC() {
		return sC;
	}

	public String getsD() {
		return sD;
	}

	public String getsE() {
		return sE;
	}

	public String getsF() {
		return sF;
	}

	public String getsG() {
		return sG;
	}

	public void setsA(String name) {
		this.sA = name;
	}
	
	public void setsB(String name) {
		this.sB = name;
	}
	
	public void setsC(String name) {
		this.sC = name;
	}
	
	public void setsD(String name) {
		this.sD = name;
	}
	
	public void setsE(String name) {
		this.sE = name;
	}

	public void setsF(String name) {
		this.sF = name;
	}

	public void setsG(String name) {
		this.sG = name;
	}
	
	public int getiA() {
		return iA;
	}
	
	public int getiB() {
		return iB;
	}

	public void setiA(int name) {
		this.iA = name;
	}
	
	public void setiB(int name) {
		this.iB = name;
	}
	
	@Override
	public String toString() {
		return id + "BLAH  ";
	}	
}
