package org.drasalio.smart.starpath.indexbuilder.xingu;

/**
 * A stored SCC with the DraraVik rank of its row.
 */
public class SCC {

	private org.draravik.scc.SCC scc;
	private double draraVik;

	public SCC(org.draravik.scc.SCC scc) {
		this.scc = scc;
	}

	public org.draravik.scc.SCC getSCC() {
		return scc;
	}

	public double getDraraVik() {
		return draraVik;
	}

	public void setDraraVik(double draraVik) {
		this.draraVik = draraVik;
	}
}
