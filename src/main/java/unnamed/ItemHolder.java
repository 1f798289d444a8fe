/*
 * Holds one DOM node, fixed at construction in the item field.
 */
package unnamed;

import org.w3c.dom.Node;

final class ItemHolder
{
	final Node item;
	
	ItemHolder(Node node)
	{
		item = node;
	}
}
