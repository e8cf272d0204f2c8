/*
 * Static helpers over dictionary search data. isValid checks that a SearchEvent's payload is the
 * class its numeric type code expects and that it carries content, so a caller can reject a result
 * before using it. findDefinition walks a SectionNode tree three levels deep by lowercase name
 * prefix and returns the text under the first matching group. Neither method keeps state.
 */
package obvaza.app.utils;

import obvaza.dict.midp.Definition;
import obvaza.dict.midp.NameKey;
import obvaza.dict.midp.ResultGroup;
import obvaza.dict.midp.SearchEvent;
import obvaza.dict.midp.SearchResult;
import obvaza.dict.midp.SectionNode;
import obvaza.dict.midp.Topic;

public class NodeUtils
{
	/**
	 * Returns false for null data, an unknown type code, a payload of the wrong class, or empty
	 * content. For example, type 2 with a ResultGroup whose getEntries() has length 0 is rejected.
	 * The event itself must not be null.
	 */
	public static final boolean isValid(SearchEvent searchEvent)
	{
		if (searchEvent.data == null)
		{
			return false;
		}

		// check for valid topic
		if (searchEvent.type == 1)
		{
			if (searchEvent.data instanceof Topic)
			{
				final Topic topicObject = (Topic)searchEvent.data;
				final SectionNode sectionNode = topicObject.getOwner();

				// A topic needs an owning section with at least one child and non-null titles; the
				// titles array itself may still be empty.
				if (sectionNode != null && sectionNode.childCount > 0 && topicObject.getTitles() != null)
				{
					return true;
				}
			}

			return false;
		}

		// check for valid definition list (multiple definitions)
		else if (searchEvent.type == 2)
		{
			if (searchEvent.data instanceof ResultGroup)
			{
				final ResultGroup group = (ResultGroup)searchEvent.data;

				if (group.getEntries() != null && group.getEntries().length > 0)
				{
					return true;
				}
			}

			return false;
		}

		// check for autocomplete suggestions
		else if (searchEvent.type == 3)
		{
			if (searchEvent.data instanceof SearchResult)
			{
				final SearchResult searchResult = (SearchResult)searchEvent.data;

				if (searchResult.suggestions != null && searchResult.suggestions.length > 0)
				{
					return true;
				}
			}

			return false;
		}

		// check for a single definition result
		else if (searchEvent.type == 5)
		{
			if (searchEvent.data instanceof Definition)
			{
				final Definition definitionObject = (Definition)searchEvent.data;

				// Both headword and text must be non-null and non-empty.
				if (definitionObject.headword != null && definitionObject.headword.length() > 0 && definitionObject.text != null && definitionObject.text.length() > 0)
				{
					return true;
				}
			}

			return false;
		}

		// check for section listing
		else if (searchEvent.type == 4)
		{
			// Only non-null names are required, so, unlike the other types, an empty names array
			// still passes.
			if (searchEvent.data instanceof NameKey && ((NameKey)searchEvent.data).getNames() != null)
			{
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Traverse the section tree three levels down, matching each level's
	 * name prefix, to retrieve the definition text.
	 * 
	 * @return the definition text if found, null otherwise
	 */
	public static final String findDefinition(final SectionNode sectionNode, final String sectionPrefix, final String fieldPrefix, final String groupPrefix)
	{
		try
		{
			// Only the first section whose name matches is searched: once it is found, the method
			// returns from inside it whether or not a field matches. The same holds for the first
			// matching field.
			for (int i = 0; i < sectionNode.childCount; i++)
			{
				final Object sectionObject = sectionNode.getChild(i);

				if (sectionObject instanceof SectionNode)
				{
					final SectionNode section = (SectionNode) sectionObject;

					// Names are lowercased before comparison but prefixes are not, so a prefix
					// containing capitals never matches. For example, "noun", "sense" and "def"
					// match nodes named "Noun", "Sense 1" and "Definition".
					if (section.name.toLowerCase().startsWith(sectionPrefix))
					{
						for (int j = 0; j < section.childCount; j++)
						{
							final Object fieldObject = section.getChild(j);

							if (fieldObject instanceof SectionNode)
							{
								final SectionNode field = (SectionNode) fieldObject;

								if (field.name.toLowerCase().startsWith(fieldPrefix))
								{
									for (int k = 0; k < field.childCount; k++)
									{
										final Object groupObject = field.getChild(k);

										if (groupObject instanceof SectionNode)
										{
											final SectionNode group = (SectionNode) groupObject;

											if (group.name.toLowerCase().startsWith(groupPrefix))
											{
												// The definition text is the matched group's first
												// child, converted with toString.
												return group.getChild(0).toString();
											}
										}
									}
									
									return null;
								}
							}
						}
						
						return null;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception while walking the tree, such as a node with a null name, is printed,
			// and the method falls through to return null.
			e.printStackTrace();
		}

		return null;
	}
}
