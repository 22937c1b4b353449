/*
 * Builds one single-coloured, drawable group of triangles for a rock polygon in a cross section.
 * The constructor looks up the rock colour by name. It then has GLCrossSectionPolygonUtils split
 * the polygon into sub-polygons wherever it crosses a mapline bend, and turns each sub-polygon
 * into triangle vertices placed along the section's map line. One GLTriangle is added per three
 * vertices, and drawing turns face culling off for the duration.
 */
package ogms.opengl.glgeologicalobjects.crosssections;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ogms.opengl.ColourMap;
import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.tri.GLTriangle;
import ogms.renderers.PolygonWZ;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;

public class GLSectionPolygon extends GLModelledObject {

   private Color polygonColour;
   private GLCrossSection parentSection;


   public GLSectionPolygon(PolygonWZ polygon, GLCrossSection parentSection) {
      super(polygon.getRockName());
      this.parentSection = parentSection;
      // The three colour components go to Color(float,float,float), so each must lie within 0 to
      // 1.
      float[] rockColour = ColourMap.getColour(getName()).getColour();
      this.polygonColour = new Color(rockColour[0], rockColour[1], rockColour[2]);
      // Runs only after parentSection and polygonColour are set, because building the triangles
      // reads both.
      createChildren(polygon);
   }

   private void createChildren(PolygonWZ polygon) {
      ArrayList<ArrayList<WZVertex>> subPolygonVerticesPure = GLCrossSectionPolygonUtils.produceSectionPolygonVertices(polygon, parentSection);
      for(ArrayList<WZVertex> verticesPure : subPolygonVerticesPure) {
         ArrayList<GLVertex> verticesTriangulated = GLCrossSectionPolygonUtils.triangulateSectionPolygonVertices(verticesPure, parentSection);
         addTriangles(verticesTriangulated);
      }
   }

   private void addTriangles(List<GLVertex> vertices) {
      GLVertex[] triangleVertices = new GLVertex[vertices.size()];
      for (int i = 0; i < triangleVertices.length; i++) {

         GLVertex v = vertices.get(i);
         GLVertex vertex = new GLVertex(v.getX(), -v.getY(), -v.getZ()); //flip y and z into scene orientation
         
         triangleVertices[i] = vertex;
      }

      // Takes the vertices in groups of three; with 7 vertices, for example, this makes two
      // triangles and drops the last vertex.
      for (int i = 0; i + 2 < triangleVertices.length; i = i + 3) {
         GLVertex v = triangleVertices[i];
         GLVertex v1 = triangleVertices[i + 1];
         GLVertex v2 = triangleVertices[i + 2];
         GLTriangle t = new GLTriangle(v, v1, v2, polygonColour, true);
         addNode(t);

      }
      

   }

   @Override
   public synchronized void drawGroups(GL4bc gl) {
      // With culling off, each vertical triangle shows whichever way it is wound; culling is
      // turned back on for the objects drawn later.
      gl.glDisable(GL4bc.GL_CULL_FACE);
      super.drawNodes(gl);
      gl.glEnable(GL4bc.GL_CULL_FACE);
   }





}
