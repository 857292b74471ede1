/*
 * Pluggable deployment step that takes string properties and an input stream and returns a list of
 * strings as its result.
 */
package com.belvodex.epb.ipb.efolder.deploy;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

@CanInvoke
@CanExtend
public interface DeploymentCommand {
	List<String> execute(Map<String, String> properties, InputStream inputStream);
}
