package ogms.api.stratigraphy;

import java.util.ArrayList;

/**
 * This class has two purposes: (i) serve as a node in the tree model used by VisVolatile strat_column classes, and 
 * (ii) the container for a StratEntity, which is itself the container for user information regarding this node.
 * 
 *
 */
public class StratColumnNode
{
	private boolean isChild = false;
	private ArrayList<StratColumnNode> children = null;
	private int level = 0;
	
	private StratEntity entity = null;
	
	public StratColumnNode(StratEntity entity)
	{
		this.entity = entity;
	}
	
	public void setStratEntity(StratEntity entity)
	{
		this.entity = entity;
	}
	
	public StratEntity getEntity()
	{
		return entity;
	}
	
	/**
	 * The child's level is set once, to this node's level plus one, when it is attached. Levels
	 * already set on the child's own descendants are not updated.
	 */
	public void addChild(StratColumnNode node)
	{
		if (children == null) children = new ArrayList<StratColumnNode>();
		int thisLevel = this.getLevel();
		node.setLevel(thisLevel+1);
		children.add(node);
	}
	
	public ArrayList<StratColumnNode> getChildren()
	{
		return children;
	}
	
	public boolean hasChildren()
	{
		// getChildren can return null, so a null list and an empty list both count as no children.
		if (getChildren() != null && getChildren().size() >= 1) return true;
		return false;
	}
	
	public int getNumChildren()
	{
		if (hasChildren())
		{
			return getChildren().size();
		}
		return 0;
	}
	
	public int getLevel()
	{
		return this.level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Writes the whole subtree depth-first with " - " between names. A with children B (which
		// has child C) and D gives "A - B - C - D".
		sb.append(getEntity().getName());
		if (hasChildren())
		{
			for (StratColumnNode scn : getChildren())
			{
				sb.append(" - " + scn.toString());
			}
		}
		return sb.toString();
	}
	

	public String getName()
	{
		return entity.getName();
		
	}

	/**
	 * addChild does not set this flag; only setIsChild changes it.
	 */
	public boolean isChild()
	{
		return isChild;
	}

	public void setIsChild(boolean isChild)
	{
		this.isChild = isChild;
	}
}
