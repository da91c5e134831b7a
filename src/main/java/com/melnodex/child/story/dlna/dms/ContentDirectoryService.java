/*
 * Serves as the ContentDirectory service of the local media server. Browse always answers with an
 * empty DIDL-Lite document that reports zero items, whatever object or range is asked for, while
 * Search is passed to the base class.
 */
package com.melnodex.child.story.dlna.dms;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;

public class ContentDirectoryService extends AbstractContentDirectoryService {
	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag,
			String filter, long firstResult, long maxResults,
			SortCriterion[] orderby) throws ContentDirectoryException {
		// The content has no items, so the generated XML lists nothing.
		DIDLContent didl = new DIDLContent();

		try {
			DIDLParser didlParser = new DIDLParser();

			String didlXml = didlParser.generate(didl);

			// The two zeros are the number returned and the total number of matches.
			return new BrowseResult(didlXml, 0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached only when generating the XML throws, in which case Browse returns null.
		return null;
	}

	@Override
	public BrowseResult search(String containerID, String searchCriteria,
			String filter, long firstResult, long maxResults,
			SortCriterion[] orderby) throws ContentDirectoryException {

		return super.search(containerID, searchCriteria, filter, firstResult,
				maxResults, orderby);
	}
}
