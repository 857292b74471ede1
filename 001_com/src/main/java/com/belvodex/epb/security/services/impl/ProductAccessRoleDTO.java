/*
 * Carries a product access role's active flag and term, both set through the constructor; only the
 * term can change later.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.Term;

@Internal
public class ProductAccessRoleDTO {

	private Term term;
	private Boolean active;

	public ProductAccessRoleDTO(Boolean active, Term term) {
		this.term = term;
		this.active = active;
	}

	/**
	 * Unboxes the Boolean, so a null active value throws NullPointerException when read.
	 */
	public boolean getActive() {
		return active;
	}

	public Term getTerm() {
		return term;
	}

	public void setTerm(Term term) {
		this.term = term;
	}
}
