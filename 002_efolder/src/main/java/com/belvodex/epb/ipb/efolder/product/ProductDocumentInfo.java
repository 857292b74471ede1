/*
 * Carries the metadata of one product document between EfolderProductFileEntity and callers of
 * DocumentInfo. A constructor copies all nine fields out of an entity, and the static update
 * copies a subset back into one. Instances are mutable, serializable holders with a getter and
 * setter per field and no checks on any value.
 */
package com.belvodex.epb.ipb.efolder.product;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.epb.ipb.efolder.domain.EfolderProductFileEntity;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.Serializable;
import java.util.Date;

@CanInvoke
public class ProductDocumentInfo implements DocumentInfo, Serializable{

	private long id;
	private String documentName;
	private String fileRepositoryId;
	private String filePath;
	private String docType;
	private String subsystem;
	private String productCd;
	private Date effectiveAt;
	private Date expiresAt;


	/**
	 * Leaves every reference field null and id at 0 until the setters fill it.
	 */
	public ProductDocumentInfo() {
	}

	/**
	 * Reads each entity value once at construction, so setting another value on the entity
	 * afterwards does not change this object.
	 */
	public ProductDocumentInfo(EfolderProductFileEntity entity){
		this.id = entity.getId();
		this.documentName = entity.getDocumentName();
		this.fileRepositoryId = entity.getFileRepositoryId();
		this.filePath = entity.getFilePath();
		this.docType = entity.getDocType();
		this.subsystem = entity.getSubsystem();
		this.productCd = entity.getProductCd();
		this.effectiveAt = entity.getEffectiveAt();
		this.expiresAt = entity.getExpiresAt();
	}
	
	/**
	 * Writes only docType, subsystem, productCd, effectiveAt and expiresAt onto the entity; its
	 * id, documentName, fileRepositoryId and filePath stay as they were, so a rename or move
	 * cannot go through this method. It accepts any DocumentInfo, not only this class, and passes
	 * nulls through as given, so a null expiresAt is handed to setExpiresAt as null.
	 */
	public static void update(DocumentInfo docInfo, EfolderProductFileEntity entity){
		entity.setDocType(docInfo.getDocType());
		entity.setSubsystem(docInfo.getSubsystem());
		entity.setProductCd(docInfo.getProductCd());
		entity.setEffectiveAt(docInfo.getEffectiveAt());
		entity.setExpiresAt(docInfo.getExpiresAt());
	}

	/**
	 * Sets all nine fields directly, in the same order as the entity-based constructor reads them.
	 */
	public ProductDocumentInfo(long id, String documentName,
			String fileRepositoryId, String filePath, String docType,
			String subsystem, String productCd, Date effectiveAt, Date expiresAt) {
		this.id = id;
		this.documentName = documentName;
		this.fileRepositoryId = fileRepositoryId;
		this.filePath = filePath;
		this.docType = docType;
		this.subsystem = subsystem;
		this.productCd = productCd;
		this.effectiveAt = effectiveAt;
		this.expiresAt = expiresAt;
	}

	/**
	 * Returns document name.
	 * 
	 * @return document name
	 */
	@Override
	public String getDocumentName() {
		return documentName;
	}
	
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	/**
	 * Returns file reference in file repository.
	 * 
	 * @return file reference in repository
	 */
	@Override
	public String getFileRepositoryId() {
		return fileRepositoryId;
	}
	
	public void setFileRepositoryId(String fileRepositoryId) {
		this.fileRepositoryId = fileRepositoryId;
	}

	/**
	 * Returns internal path to file.
	 * 
	 * @return file path
	 */
	public String getFilePath(){
		return filePath;
	}
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}

	/**
	 * Returns document type code.
	 * 
	 * @return document type code
	 */
	@Override
	public String getDocType() {
		return docType;
	}
	
	public void setDocType(String docType) {
		this.docType = docType;
	}

	/**
	 * Returns subsystem.
	 * 
	 * @return subsystem
	 */
	@Override
	public String getSubsystem() {
		return subsystem;
	}
	
	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	/**
	 * Returns product code.
	 * 
	 * @return product code
	 */
	@Override
	public String getProductCd() {
		return productCd;
	}
	
	public void setProductCd(String productCd) {
		this.productCd = productCd;
	}

	/**
	 * Returns effective date.
	 * 
	 * @return effective date
	 */
	@Override
	public Date getEffectiveAt() {
		return effectiveAt;
	}
	public void setEffectiveAt(Date effectiveAt) {
		this.effectiveAt = effectiveAt;
	}

	/**
	 * Returns expiration date or {@code null} if there are no expiration date.
	 * 
	 * @return expiration date or {@code null}
	 */
	@Override
	public Date getExpiresAt() {
		return expiresAt;
	}
	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
