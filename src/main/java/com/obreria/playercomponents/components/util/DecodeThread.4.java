package com.obreria.playercomponents.components.util;

/**
 * Single pass: decodes the current slide, then next and previous, then frees all other bitmaps. An
 * interrupt from a newer pass ends it between steps, so it cannot free what the newer pass needs.
 */
class DecodeThread extends Thread {
	final PictureGalleryView gallery;
	
	public DecodeThread(PictureGalleryView gallery) {
		super("PictureGalleryView.DecodeThread");
		this.gallery = gallery;
	}

	public void requestStop() {
		interrupt();
	}
	
	@Override
	public void run() {
		try{
			//解码当前图像
			gallery.currentImageItem.decodeBitmap();
			
			if(isInterrupted()){return;}
			
			//解码上一张和下一张图像
			gallery.currentImageItem.next.decodeBitmap();
			
			if(isInterrupted()){return;}
			
			gallery.currentImageItem.previous.decodeBitmap();

			if(isInterrupted()){return;}
			
			gallery.currentImageItem.notifyCleanAllButNeighbours();
		}catch(Exception e){
		}
	}

}
