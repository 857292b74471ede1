/*
 * Stand-in for an authority level provider of another part of the platform (billing, claims,
 * underwriting), which is not in these modules: its type, levels and default level are bean
 * properties; it has no products or sub-types.
 */
package com.belvodex.stubs;

import com.belvodex.epb.security.dto.AuthorityLevel;
import com.belvodex.epb.security.dto.AuthoritySubType;
import com.belvodex.epb.security.dto.AuthorityType;
import com.belvodex.epb.security.services.AuthorityLevelProvider;

import java.util.LinkedHashSet;
import java.util.List;

public class ConfiguredAuthorityLevelProvider implements AuthorityLevelProvider {

    private AuthorityType type;
    private final LinkedHashSet<AuthorityLevel> levels = new LinkedHashSet<>();
    private AuthorityLevel defaultLevel;

    @Override
    public AuthorityType getType() {
        return type;
    }

    public void setType(String type) {
        this.type = new AuthorityType(type);
    }

    @Override
    public LinkedHashSet<String> getSupportedProductCds() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<AuthoritySubType> getSubTypes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<AuthoritySubType> getSubTypesForProductCd(String productCd) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<AuthorityLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<Integer> levels) {
        this.levels.clear();
        for (Integer level : levels) {
            this.levels.add(new AuthorityLevel(level));
        }
    }

    @Override
    public AuthorityLevel getDefaultLevel() {
        return defaultLevel;
    }

    public void setDefaultLevel(Integer defaultLevel) {
        this.defaultLevel = new AuthorityLevel(defaultLevel);
    }
}
