/*
 * Manual driver for TSM_HK. main runs only test2, which times solving ten random points and prints
 * the order. test1 solves four points on one diagonal line and also prints the distance matrix.
 */
package RenreVik.autopilot.TSM;

import Utilities.Vector4f;

public class Test {
	public static void main(String[] args) {
		test2();
	}
	public static void test1() {
		// Generate ball positions
		Vector4f[] ballPositions = new Vector4f[4];
		ballPositions[0] = new Vector4f(1, 1, 1, 0);
		ballPositions[1] = new Vector4f(2, 2, 2, 0);
		ballPositions[2] = new Vector4f(3, 3, 3, 0);
		ballPositions[3] = new Vector4f(4, 4, 4, 0);
		
		// The measured time covers construction, compute and printing the order.
		long startTime = System.currentTimeMillis()	;
		
		// Generate TSM instance base on ball positions
		TSM_HK tsp1 = new TSM_HK(ballPositions);
		// Find shortest order
		tsp1.compute();
		// Get shortest order
		System.out.println(tsp1.getOptimalOrder());
		
		long endTime   = System.currentTimeMillis();
		System.out.println("Time: " + (endTime-startTime));
		
		// Give distance matrix
		float[][] distanceMatrix = tsp1.getDistanceMatrix();
	
		// Print distance matrix to console
		System.out.println("Distance matrix :");
		// The matrix is square, so its length bounds both indices.
		for(int i = 0; i < distanceMatrix.length; i++) {
			for (int j = 0; j < distanceMatrix.length; j++) {
				System.out.print(distanceMatrix[i][j] + " ");
			}
			System.out.println();
		}
	}
	public static void test2() {

		long startTime = System.currentTimeMillis();

		TSM_HK tsp2 = new TSM_HK(generateRandom(10));
		tsp2.compute();
		System.out.println(tsp2.getOptimalOrder());
		
		long endTime   = System.currentTimeMillis();
		System.out.println("Time:" + (endTime-startTime));
		
	}
	
	public static Vector4f[] generateRandom(int size) {
		
		Vector4f[] output = new Vector4f[size];
		
		for(int i = 0; i < output.length; i++) {
			// Each coordinate lies in [0, 100), and the fourth component is 0 for every point.
			output[i] = new Vector4f((float)(Math.random() * 100), (float)(Math.random() * 100), (float)(Math.random() * 100), 0);
		}
		
		return output;
		
	}
}
