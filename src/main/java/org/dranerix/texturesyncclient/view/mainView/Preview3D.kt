/*
 * Shows a texture on a slowly spinning lit cube. A 100-unit box is tilted 45° about both X and Y,
 * lit from the front by a point light and softened by ambient light. A timeline rotates it
 * endlessly around Y, and setTexture swaps its material at any time without touching the
 * animation.
 */
package org.dranerix.texturesyncclient.view.mainView

import javafx.animation.Animation
import javafx.animation.Interpolator
import javafx.geometry.Insets
import javafx.scene.AmbientLight
import javafx.scene.PointLight
import javafx.scene.image.Image
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.CornerRadii
import javafx.scene.paint.Color
import javafx.scene.paint.PhongMaterial
import javafx.scene.shape.Box
import javafx.scene.transform.Rotate
import tornadofx.View
import tornadofx.px
import tornadofx.seconds
import tornadofx.stackpane
import tornadofx.style
import tornadofx.timeline
import tornadofx.keyframe

class Preview3D : View("Preview3D") {
    private val boxSize = 100.0
    private val dBox = Box(boxSize, boxSize, boxSize)
    private val rxBox = Rotate(45.0, 0.0, 0.0, 0.0, Rotate.X_AXIS)
    private val ryBox = Rotate(45.0, 0.0, 0.0, 0.0, Rotate.Y_AXIS)
    private val pointLightFront = PointLight(Color.WHITE)
    private val ambient = AmbientLight(Color.ANTIQUEWHITE)

    init {
        // These fixed tilts stay separate from the rotate property, which the timeline animates on
        // its own.
        dBox.transforms.addAll(rxBox, ryBox)
        pointLightFront.translateX = boxSize
        pointLightFront.translateY = boxSize
        // The light sits at (100, 100, -200); negative Z places it on the camera side of the box.
        pointLightFront.translateZ = -2 * boxSize
        pointLightFront.rotate = 90.0
    }

    override val root = stackpane {
        add(dBox)
        dBox.rotationAxis = Rotate.Y_AXIS
        // endless rotation of the box around its Y axis
        timeline {
            // A linear sweep of 360 degrees in 18 seconds gives a steady 20 degrees per second,
            // and INDEFINITE repeats it forever.
            keyframe(18.seconds) {
                keyvalue(dBox.rotateProperty(), 360.0, Interpolator.LINEAR)
            }
            cycleCount = Animation.INDEFINITE
        }
        add(pointLightFront)
        add(ambient)
        style {
            minWidth = 200.px
            minHeight = 200.px
            background = Background(BackgroundFill(Color.valueOf("#3a3a3a"), CornerRadii.EMPTY, Insets.EMPTY))
        }
    }

    /**
     * Sets and applies a new texture to the preview Box
     */
    fun setTexture(img: Image) {
        // A fresh material is built on each call and replaces the previous one rather than
        // changing it.
        val textureMaterial = PhongMaterial()
        textureMaterial.diffuseMap = img
        dBox.material = textureMaterial
    }
}
