package com.lanriria.android.tools;

public class ArraysTools {
	
	private ArraysTools() {}
	
	/**
	 * Insert a value in an array
	 * 
	 * @param array
	 * @param pos
	 * @param value
	 * @return
	 */
	public static int[] insert(int[] array, int pos, int value) {
		
		if (array == null) {
			throw new IllegalArgumentException("array cannot be empty.");
		}
		
		// The array is not grown: the last element is dropped, and pos must be an existing index.
		if (pos < 0 || pos >= array.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// Shifts pos up to length-2 right by one. Example: {1,2,3} with insert(1,9) gives {1,9,2}.
		int len = array.length - pos - 1;
		System.arraycopy(array, pos, array, pos+1, len);
		
		array[pos] = value;
		
		return array;
	}
	
	/**
	 * Insert a value uin an array
	 * 
	 * @param array
	 * @param pos
	 * @param value
	 * @return
	 */
	public static<T> T[] insert(T[] array, int pos, T value) {
		
		if (array == null) {
			throw new IllegalArgumentException("array cannot be empty.");
		}
		
		if (pos < 0 || pos >= array.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		int len = array.length - pos - 1;
		System.arraycopy(array, pos, array, pos+1, len);
		
		array[pos] = value;
		
		return array;
	}

}
