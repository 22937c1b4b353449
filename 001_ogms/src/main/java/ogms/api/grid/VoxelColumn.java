package ogms.api.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of voxels at one x, y cell of a grid.
 */
public class VoxelColumn{

	private long xi = -1;
	private long yi = -1;
	private List<Voxel> voxels = null;
	private Regular3DGrid parentGrid = null;
	
	/**
	 * Built only through buildVoxelColumn. With a null grid the voxel list stays null. With nz 0
	 * the list is empty.
	 */
	private VoxelColumn(Regular3DGrid r3d, long xi, long yi){
		this.setXi(xi);
		this.setYi(yi);
		this.setParentGrid(r3d);
		//build voxels based on the Z resolution, and lay them on top of each other
		if (getParentGrid()!= null){
			this.voxels = new ArrayList<Voxel>();
			for (int i = 0 ; i < getParentGrid().getNz();i++){
				getParentGrid().getOrigin();
				// Voxel i gets z index i, so the list position equals the z index, counting up
				// from the origin layer.
				Voxel v = Voxel.buildVoxel(r3d,xi, yi, i);
				this.voxels.add(v);
			}
		}
	}
	
	public boolean hasVoxels(){
		if (voxels != null && voxels.size() > 0)return true;
		return false;
	}
	
	public List<Voxel> getVoxels(){
		return voxels;
	}
	
	private void setParentGrid(Regular3DGrid r3d){
		parentGrid = r3d;
	}
	
	public Regular3DGrid getParentGrid(){
		return this.parentGrid;
	}
	
	public boolean hasParentGrid(){
		if (getParentGrid()!= null)return true;
		return false;
	}
	
	public long getXi() {
		return xi;
	}
	public void setXi(long xi) {
		this.xi = xi;
	}
	public long getYi() {
		return yi;
	}
	public void setYi(long yi) {
		this.yi = yi;
	}
	
	public static VoxelColumn buildVoxelColumn(Regular3DGrid r3d, long xi, long yi){
		return new VoxelColumn(r3d, xi, yi);
	}
	
	@Override
	public String toString(){
		// An empty list prints only the header. Only a null list prints NO VOXELS.
		String nl = System.getProperty("line.separator");
		String s = "VoxelColumn ["+getXi()+","+getYi()+"]"+nl;
		if (this.voxels!=null){
			for (Voxel v : this.voxels){
				s+=v.toString()+nl;
			}
		}
		
		else {
			s+="NO VOXELS"+nl;
		}
		
		return s;
	}
	
	//fill in the voxels in this column, one at at time, using the rules
	//set out in the voxel picker column
	public void fillVoxels(LayersColumn pickColumn, CategorizedProperty propertyField){
		// Does nothing for an empty column. Otherwise voxels are filled in list order, from the
		// lowest z index up.
		if (hasVoxels()){
			for (Voxel v : getVoxels()){
				GridUtilities.fillVoxel(v, pickColumn, propertyField);
			}
		}
	}


}
